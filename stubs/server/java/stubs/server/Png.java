/*
 * Stand-in for the library's servers (see LibraryServer): writes the small PNG images it serves
 * (covers, page images, avatars) and reads back the text a page image carries, which is what its
 * stand-in OCR recognises.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Png {

    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    final int width;
    final int height;
    private final int[] pixels;

    Png(int width, int height, int background) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        fill(0, 0, width, height, background);
    }

    void fill(int x, int y, int w, int h, int rgb) {
        for (int row = Math.max(0, y); row < Math.min(height, y + h); row++) {
            for (int col = Math.max(0, x); col < Math.min(width, x + w); col++) {
                pixels[row * width + col] = rgb;
            }
        }
    }

    /** The image as PNG bytes; a non-null text goes into an iTXt chunk under the keyword "Text". */
    byte[] encode(String text) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
                for (int row = 0; row < height; row++) {
                    deflater.write(0);
                    for (int col = 0; col < width; col++) {
                        int rgb = pixels[row * width + col];
                        deflater.write(rgb >> 16 & 0xff);
                        deflater.write(rgb >> 8 & 0xff);
                        deflater.write(rgb & 0xff);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(SIGNATURE);
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0).array());
            if (text != null) {
                ByteArrayOutputStream itxt = new ByteArrayOutputStream();
                itxt.write("Text".getBytes(StandardCharsets.ISO_8859_1));
                itxt.write(new byte[]{0, 0, 0, 0, 0});
                itxt.write(text.getBytes(StandardCharsets.UTF_8));
                chunk(out, "iTXt", itxt.toByteArray());
            }
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of a PNG's "Text" iTXt or tEXt chunk, or null when the bytes carry none. */
    static String text(byte[] png) {
        if (png == null || png.length < SIGNATURE.length) {
            return null;
        }
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (png[i] != SIGNATURE[i]) {
                return null;
            }
        }
        ByteBuffer buffer = ByteBuffer.wrap(png, SIGNATURE.length, png.length - SIGNATURE.length);
        while (buffer.remaining() >= 12) {
            int length = buffer.getInt();
            byte[] type = new byte[4];
            buffer.get(type);
            if (length < 0 || length > buffer.remaining() - 4) {
                return null;
            }
            byte[] data = new byte[length];
            buffer.get(data);
            buffer.getInt();
            String name = new String(type, StandardCharsets.ISO_8859_1);
            if ((name.equals("iTXt") || name.equals("tEXt")) && length > 5
                    && new String(data, 0, 5, StandardCharsets.ISO_8859_1).equals("Text\0")) {
                if (name.equals("tEXt")) {
                    return new String(data, 5, length - 5, StandardCharsets.ISO_8859_1);
                }
                int at = 7;
                for (int nul = 0; nul < 2 && at < length; at++) {
                    if (data[at] == 0) {
                        nul++;
                    }
                }
                return new String(data, at, length - at, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        stream.writeInt(data.length);
        stream.write(name);
        stream.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        stream.writeInt((int) crc.getValue());
    }
}
