package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the image cropper's CropImageActivity: shows the source image (or first lets the
 * user pick one) in a CropImageView, and on OK returns the chosen region as a JPEG file in the
 * cache, scaled to fit inside the requested size when one was given. A PNG source's text chunks,
 * from which the server stand-in's OCR reads a page image's text, are kept: the region is then
 * returned as a PNG carrying them.
 */
public class CropImageActivity extends Activity {
    private static final int PICK_IMAGE_REQUEST_CODE = 200;
    private static final int MAX_SIDE = 2048;
    private CropImageView cropImageView;
    private Bundle options;
    private Uri source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        options = extras != null && extras.getBundle(CropImage.CROP_IMAGE_EXTRA_OPTIONS) != null
                ? extras.getBundle(CropImage.CROP_IMAGE_EXTRA_OPTIONS) : new Bundle();

        cropImageView = new CropImageView(this);
        if (options.getString("guidelines") != null) cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(options.getString("guidelines")));
        if (options.getBoolean("fixAspectRatio") && options.getInt("aspectRatioY") > 0) {
            cropImageView.setFixedAspectRatio((float) options.getInt("aspectRatioX") / options.getInt("aspectRatioY"));
        }
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finishWith(RESULT_CANCELED, null));
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(v -> cropAndFinish());
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(crop, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        Uri source = extras != null ? extras.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE) : null;
        if (source != null) {
            load(source);
        } else if (savedInstanceState == null) {
            // In this stub the picker is a plain ACTION_GET_CONTENT for images; the library offers
            // a chooser that also includes camera apps.
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) load(data.getData());
        else finishWith(RESULT_CANCELED, null);
    }

    private void load(Uri uri) {
        source = uri;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / decode.inSampleSize > MAX_SIDE) decode.inSampleSize *= 2;
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, decode);
            }
            if (bitmap == null) throw new IOException("Cannot decode image " + uri);
            cropImageView.setImageBitmap(bitmap);
        } catch (IOException | RuntimeException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new CropImage.ActivityResult(null, e));
        }
    }

    private void cropAndFinish() {
        try {
            Bitmap cropped = cropImageView.getCroppedImage();
            if (cropped == null) throw new IOException("No image to crop");
            int width = options.getInt("requestedWidth");
            int height = options.getInt("requestedHeight");
            // Whatever option is passed, this stub behaves like RESIZE_INSIDE, the only one it
            // defines, and only ever scales down; the library also has SAMPLING, RESIZE_FIT and
            // RESIZE_EXACT, which can give other sizes or enlarge the image.
            if (options.getString("requestedSizeOptions") != null && width > 0 && height > 0
                    && (cropped.getWidth() > width || cropped.getHeight() > height)) {
                float scale = Math.min((float) width / cropped.getWidth(), (float) height / cropped.getHeight());
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                        Math.max(1, Math.round(cropped.getHeight() * scale)), true);
            }
            // The library writes the crop with Bitmap.compress alone, which writes no text chunks;
            // this stub copies the source PNG's text chunks into the output so that they survive
            // the crop.
            byte[] text = textChunks();
            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + (text.length > 0 ? ".png" : ".jpg"));
            try (OutputStream out = new FileOutputStream(file)) {
                if (text.length > 0) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    cropped.compress(Bitmap.CompressFormat.PNG, 100, png);
                    byte[] bytes = png.toByteArray();
                    // the signature and IHDR take the first 33 bytes of every PNG
                    out.write(bytes, 0, 33);
                    out.write(text);
                    out.write(bytes, 33, bytes.length - 33);
                } else {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            finishWith(RESULT_OK, new CropImage.ActivityResult(Uri.fromFile(file), null));
        } catch (IOException | RuntimeException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new CropImage.ActivityResult(null, e));
        }
    }

    /** The tEXt, zTXt and iTXt chunks of the source when it is a PNG, else nothing. */
    private byte[] textChunks() throws IOException {
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        byte[] png;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            png = in.readAllBytes();
        }
        if (png.length < 8 || !new String(png, 1, 3, StandardCharsets.ISO_8859_1).equals("PNG")) return chunks.toByteArray();
        ByteBuffer buffer = ByteBuffer.wrap(png);
        for (int at = 8; at + 12 <= png.length; ) {
            int length = buffer.getInt(at);
            if (length < 0 || length > png.length - at - 12) break;
            String type = new String(png, at + 4, 4, StandardCharsets.ISO_8859_1);
            if (type.equals("tEXt") || type.equals("zTXt") || type.equals("iTXt")) chunks.write(png, at, length + 12);
            at += length + 12;
        }
        return chunks.toByteArray();
    }

    private void finishWith(int resultCode, CropImage.ActivityResult result) {
        Intent data = new Intent();
        if (result != null) data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result);
        setResult(resultCode, data);
        finish();
    }
}
