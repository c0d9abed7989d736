/*
 * Builds toasts whose view is a single TextView set up in code, and every public factory ends in
 * the eight-argument make. The shared ToastBuilder instance supplies the typeface and text size.
 * The success, warning and error factories choose a tint and switch tinting on, and the other
 * overloads fill in LENGTH_SHORT or forward to another factory. None of them calls show(), so the
 * caller must show the returned toast.
 */
package org.valrito.noorlib.app.widget.Toast;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.valrito.android.widget.ToastBuilder;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.AndroidUtilities;

/**
 * A styled toast: the message in the ToastBuilder typeface and size on the toast frame, tinted by
 * kind (green success, orange warning, red error) or left plain.
 */
public class SmartToast extends Toast {

    /**
     * Colour ints in ARGB form with an opaque alpha byte.
     */
    public static final int DEFAULT_COLOR = 0xFF323232;
    public static final int SUCCESS_COLOR = 0xFF388E3C;
    public static final int WARNING_COLOR = 0xFFEF6C00;
    public static final int ERROR_COLOR = 0xFFD32F2F;

    public SmartToast(Context context) {
        super(context);
    }

    /**
     * The frame is tinted with tintColor only when shouldTint is set, and the icon is shown before
     * the text only when withIcon is set.
     */
    public static SmartToast make(Context context, CharSequence message, Drawable icon, int tintColor, int textColor, int duration, boolean withIcon, boolean shouldTint) {
        // Shared state: a typeface or text size set on the builder changes every toast made after
        // that.
        ToastBuilder builder = ToastBuilder.getInstance();
        TextView view = new TextView(context);
        view.setBackgroundResource(R.drawable.toast_frame);
        if (shouldTint)
            view.setBackgroundTintList(ColorStateList.valueOf(tintColor));
        // The sides get twice the vertical padding: if dpToPixels(12) returned 24, left and right
        // would be 48 and top and bottom 24.
        int padding = AndroidUtilities.dpToPixels(12);
        view.setPadding(2 * padding, padding, 2 * padding, padding);
        if (builder.typeface != null)
            view.setTypeface(builder.typeface);
        // textSize is applied in pixels and only when positive; a value of 0 or less keeps the
        // TextView default.
        if (builder.textSize > 0)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, builder.textSize);
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        // A non-null icon is ignored unless withIcon is set.
        if (withIcon)
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        view.setText(message);
        SmartToast toast = new SmartToast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }

    public static SmartToast create(Context context, CharSequence message, Drawable icon, int tintColor, int textColor, int duration, boolean withIcon, boolean shouldTint) {
        return make(context, message, icon, tintColor, textColor, duration, withIcon, shouldTint);
    }

    public static SmartToast make(Context context, CharSequence message) {
        // Same result as makeText(context, message) and normal(context, message).
        return makeText(context, message, LENGTH_SHORT);
    }

    public static SmartToast makeText(Context context, CharSequence message) {
        return makeText(context, message, LENGTH_SHORT);
    }

    public static SmartToast makeText(Context context, CharSequence message, int duration) {
        // shouldTint is false here, so DEFAULT_COLOR is never applied and the frame keeps the
        // drawable's own colour.
        return make(context, message, null, DEFAULT_COLOR, Color.WHITE, duration, false, false);
    }

    public static SmartToast normal(Context context, CharSequence message) {
        return makeText(context, message, LENGTH_SHORT);
    }

    public static SmartToast success(Context context, CharSequence message, int duration) {
        return make(context, message, null, SUCCESS_COLOR, Color.WHITE, duration, false, true);
    }

    public static SmartToast warning(Context context, CharSequence message, int duration) {
        return make(context, message, null, WARNING_COLOR, Color.WHITE, duration, false, true);
    }

    public static SmartToast makeWarning(Context context, CharSequence message, int duration) {
        // Same toast as warning.
        return warning(context, message, duration);
    }

    public static SmartToast error(Context context, CharSequence message) {
        return error(context, message, LENGTH_SHORT);
    }

    public static SmartToast error(Context context, CharSequence message, int duration) {
        return make(context, message, null, ERROR_COLOR, Color.WHITE, duration, false, true);
    }

    public static SmartToast errorWithDuration(Context context, CharSequence message, int duration) {
        // Same toast as error(context, message, duration).
        return error(context, message, duration);
    }

    public static SmartToast makeError(Context context, CharSequence message) {
        return error(context, message, LENGTH_SHORT);
    }

    public static SmartToast makeError(Context context, CharSequence message, int duration) {
        return error(context, message, duration);
    }
}
