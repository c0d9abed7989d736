/*
 * Full-size overlay that erases two circles from its background and sorts taps into the first
 * hole, the second hole or outside. DoublePunchHoleCoachMark writes the centres, radii and touch
 * rectangles straight into the public fields and invalidates, and onDraw reads them as they stand.
 */
package org.valrito.coach_mark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

class DoublePunchHoleView extends RelativeLayout {

    public final Paint paint;

    public View.OnClickListener firstHoleClickListener;
    public View.OnClickListener outsideClickListener;
    public View.OnClickListener secondHoleClickListener;
    public float radius1;
    public float radius2;
    public int center1X;
    public int center1Y;
    public int center2X;
    public int center2Y;
    public Rect firstHoleRect;
    public Rect secondHoleRect;

    public DoublePunchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        paint.setAntiAlias(true);
        // DST_OUT erases what is already drawn wherever the circle lands, so the background
        // becomes transparent inside each circle instead of being painted over.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * Runs after the background is drawn, so the erasing paint has something to cut.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawCircle(center1X, center1Y, radius1, paint);
        canvas.drawCircle(center2X, center2Y, radius2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            // Claiming DOWN is what makes the view receive the matching UP.
            case MotionEvent.ACTION_DOWN:
                return true;
            // Only UP counts as a tap, tested against the square rects. The first rect wins where
            // the squares overlap, and a hit with no listener falls through to return false.
            case MotionEvent.ACTION_UP:
                if (firstHoleRect.contains((int) event.getX(), (int) event.getY())) {
                    if (firstHoleClickListener != null) {
                        firstHoleClickListener.onClick(this);
                        return true;
                    }
                } else if (!firstHoleRect.contains((int) event.getX(), (int) event.getY()) && !secondHoleRect.contains((int) event.getX(), (int) event.getY())) {
                    if (outsideClickListener != null) {
                        outsideClickListener.onClick(this);
                        return true;
                    }
                } else if (secondHoleRect.contains((int) event.getX(), (int) event.getY())) {
                    if (secondHoleClickListener != null) {
                        secondHoleClickListener.onClick(this);
                        return true;
                    }
                }
        }

        return false;
    }
}
