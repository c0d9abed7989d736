/*
 * Draws a spinning arc and keeps animating by asking for the next frame on every draw while the
 * view is visible. The angle comes from the clock rather than a counter, so dropped frames do not
 * slow the turn.
 */
package org.valrito.noorlib.app.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

import org.valrito.noorlib.app.AndroidUtilities;

/**
 * An indeterminate spinner: an arc of a quarter circle that turns once a second while shown.
 */
public class RadialProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final int size = AndroidUtilities.dpToPixels(40);

    public RadialProgressView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(AndroidUtilities.dpToPixels(3));
        paint.setColor(Color.rgb(0x43, 0xa0, 0xdf));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 40dp square, but resolveSize lets an exact or smaller size from the parent
        // win.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Insets the circle by the full stroke width on every side so the round-capped stroke
        // stays inside the view. The circle is centred along the longer side.
        float diameter = Math.min(getWidth(), getHeight()) - 2 * inset;
        float left = (getWidth() - diameter) / 2;
        float top = (getHeight() - diameter) / 2;
        bounds.set(left, top, left + diameter, top + diameter);
        // Maps the clock's milliseconds onto 0 to 360 degrees. For example, at 250 ms past a whole
        // second the arc starts at 90 degrees.
        float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
        canvas.drawArc(bounds, start, 90, false, paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
