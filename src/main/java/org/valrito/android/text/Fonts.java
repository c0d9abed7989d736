/*
 * Named font constants, each holding a scheme-prefixed asset path whose Typeface is resolved on
 * demand through the shared FontManager cache.
 */
package org.valrito.android.text;

import android.content.Context;
import android.graphics.Typeface;

public abstract class Fonts {

    public static Font fontRegular = new Font("assets://fonts/iran_sans.ttf");
    public static Font fontLight = new Font("assets://fonts/iran_sans_light.ttf");
    /**
     * MEDIUM points to the same file as fontRegular, and REGULAR is the very same object as
     * fontRegular.
     */
    public static Font MEDIUM = new Font("assets://fonts/iran_sans.ttf");
    public static Font REGULAR = fontRegular;

    public static class Font {
        public String path;

        public Font(String path) {
            this.path = path;
        }

        public Typeface getTypeface(Context context) {
            return FontManager.getInstance().getTypeface(context, path);
        }
    }
}
