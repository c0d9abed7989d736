/*
 * Two static helpers: one tints a shape drawable white, and one sets a window's status bar color
 * to transparent.
 */
package ui.compat;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.view.Window;

public final class WindowDrawableHelper {

    public static void tintWhite(ShapeDrawable drawable) {
        drawable.setTint(Color.WHITE);
    }

    public static void clearStatusBarColor(Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
