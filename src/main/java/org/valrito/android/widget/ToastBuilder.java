/*
 * Shared singleton that builds toasts whose view is a centered, white-text TextView. typeface,
 * textSize and backgroundRes live on the instance, so each setter affects every later toast. reset
 * restores only the background drawable.
 */
package org.valrito.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.valrito.noorlib.R;

public class ToastBuilder {
    public static ToastBuilder instance = null;

    public Typeface typeface;
    public float textSize;
    public int backgroundRes;

    /**
     * Synchronized lazy creation, so concurrent first calls get the same instance.
     */
    public synchronized static ToastBuilder getInstance() {
        if (instance == null)
            instance = new ToastBuilder();

        return instance;
    }

    /**
     * A zero setting falls back to TextView defaults. backgroundRes stays 0, so there is no
     * background, until reset runs. textSize is applied in pixels.
     */
    public final Toast makeToast(int duration, Context context, CharSequence text) {
        Toast toast = Toast.makeText(context, text, duration);
        TextView view = new TextView(context);
        if (backgroundRes > 0)
            view.setBackgroundResource(backgroundRes);
        if (typeface != null)
            view.setTypeface(typeface);
        if (textSize > 0)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        toast.setView(view);
        return toast;
    }

    public final void reset() {
        backgroundRes = R.drawable.toast_frame;
    }

    public final void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public final void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
