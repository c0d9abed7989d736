/*
 * Static wrappers that each forward their arguments to one platform notification or view setter.
 * None of them checks or changes the values first.
 */
package app.notification.compat;

import android.app.Notification;
import android.graphics.drawable.Icon;
import android.view.View;

public final class NotificationStyleCompat {


    /**
     * The platform setter marks whether the device must be unlocked before this action can run.
     */
    public static void setActionAuthRequired(Notification.Action.Builder builder, boolean required) {
            builder.setAuthenticationRequired(required);
    }

        public static void setBigPicture(Notification.BigPictureStyle style, Icon icon) {
           style.bigPicture(icon);
        }

        public static void setBigPictureDescription(Notification.BigPictureStyle style, CharSequence contentDescription) {
            style.setContentDescription(contentDescription);
        }

        public static void setShowBigPictureWhenCollapsed(Notification.BigPictureStyle style, boolean show) {
           style.showBigPictureWhenCollapsed(show);
        }



        public static void setReceiveContentMimeTypes(View view, String[] mimeTypes) {
             // A null listener makes the platform clear any receive-content listener on the view.
             view.setOnReceiveContentListener(mimeTypes , null);
        }
}
