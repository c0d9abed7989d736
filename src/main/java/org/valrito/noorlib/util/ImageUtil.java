/*
 * Turns Base64 text into a Bitmap, returning null rather than throwing on bad input.
 */
package org.valrito.noorlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Image helpers.
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Decodes a Base64-encoded image; null when the text is empty or no image.
     */
    public static Bitmap decodeBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
