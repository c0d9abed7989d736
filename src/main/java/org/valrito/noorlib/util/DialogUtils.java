/*
 * Builds confirm dialogs on MyAlertDialogStyle and restyles them once they are shown. The
 * int-message overload, the String-message overload and b all end in the same builder path, and
 * setCustomTitle works on a builder before its dialog is created.
 */
package org.valrito.noorlib.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.valrito.android.text.Fonts;
import org.valrito.noorlib.R;

/**
 * Alert dialogs in the app's font: a confirm dialog with a positive and a negative button, a
 * centred custom title, and the styling of a shown dialog's message and buttons.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    public static void showConfirmDialog(Context context, int messageId, int positiveId, int negativeId,
                                         DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, context.getString(messageId), positiveId, negativeId, listener);
    }

    /**
     * The confirm dialog with its message given as text; both buttons call the listener.
     */
    public static void showConfirmDialog(Context context, String message, int positiveId, int negativeId,
                                         DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(positiveId, listener)
                .setNegativeButton(negativeId, listener)
                .create();
        // show() must come first, because the message view and buttons do not exist before it;
        // styled earlier, styleDialog's null checks would silently style nothing.
        dialog.show();
        styleDialog(dialog);
    }

    /**
     * Same as showConfirmDialog with the message given as text.
     */
    public static void b(Context context, String message, int positiveId, int negativeId,
                         DialogInterface.OnClickListener listener) {
        showConfirmDialog(context, message, positiveId, negativeId, listener);
    }

    public static void setCustomTitle(AlertDialog.Builder builder, String title) {
        Context context = builder.getContext();
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        // The title gets the regular font, while styleDialog gives the message and buttons the
        // light one.
        titleView.setTypeface(Fonts.fontRegular.getTypeface(context));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 16 dp converted to pixels, e.g. 32 px at density 2.0, applied to the left, top and right
        // with no bottom padding.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, 0);
        builder.setCustomTitle(titleView);
    }

    /**
     * Sets the app's font on the message and buttons; call it after show(), when they exist.
     */
    public static void styleDialog(AlertDialog dialog) {
        Typeface typeface = Fonts.fontLight.getTypeface(dialog.getContext());
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setTypeface(typeface);
        }
        // Neutral is covered too, so a dialog built elsewhere with three buttons gets the same
        // styling; any button that getButton does not return is skipped.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTypeface(typeface);
            }
        }
    }
}
