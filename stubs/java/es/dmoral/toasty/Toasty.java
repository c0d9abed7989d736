package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/** Stand-in for Toasty: short toasts on a rounded background coloured by kind. */
public final class Toasty {
    private static final int INFO_COLOR = Color.parseColor("#3F51B5");
    private static final int WARNING_COLOR = Color.parseColor("#FFA900");
    private static final int ERROR_COLOR = Color.parseColor("#D50000");

    private Toasty() {
    }

    public static Toast info(Context context, CharSequence message) {
        return custom(context, message, INFO_COLOR);
    }

    public static Toast warning(Context context, CharSequence message) {
        return custom(context, message, WARNING_COLOR);
    }

    public static Toast error(Context context, CharSequence message) {
        return custom(context, message, ERROR_COLOR);
    }

    /**
     * Toasty shows an icon of the toast's kind beside the text by default; these toasts hold only
     * the text on a rounded coloured background.
     */
    private static Toast custom(Context context, CharSequence message, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(24 * density);
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (12 * density);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        text.setBackground(background);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(text);
        return toast;
    }
}
