/*
 * Static wrappers that each make one platform call. Two place and size layer index 1 of a
 * LayerDrawable, one sets the large icon of a big-picture notification style, and one self-checks
 * the UPDATE_DEVICE_STATS permission.
 */
package compat;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

public final class CompatHelper {

    public static void setSecondLayerGravity(LayerDrawable drawable) {
        // Index 1 is the second layer, so the drawable must have at least two layers.
        drawable.setLayerGravity(1, Gravity.CENTER);
    }

    public static void setSecondLayerSize(LayerDrawable drawable, int width, int height) {
        drawable.setLayerSize(1, width, height);
    }

    public static void setBigPictureIcon(Notification.BigPictureStyle style, Icon icon) {
        style.bigLargeIcon(icon);
    }

    public static int checkUpdateDeviceStatsPermission(Context context) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the calling app.
        return context.checkSelfPermission(Manifest.permission.UPDATE_DEVICE_STATS);
    }
}
