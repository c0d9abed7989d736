package org.valrito.noorlib.app;

import android.content.res.Resources;

public class AndroidUtilities {

    /**
     * float value of Resources.getSystem().getDisplayMetrics().density
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    /**
     * convert dp value to pixels(int)
     *
     * @param dp value
     * @return int
     */
    public static int dpToPixels(final float dp) {
        if (dp == 0) {
            return 0;
        }
        // Rounds up, so any positive fraction gives at least one pixel: 0.3dp at density 2.0 is
        // 0.6, which gives 1.
        return (int) Math.ceil(density * dp);
    }
}
