/*
 * Overlay layout for the round coach mark that clears a circle from its background and routes taps
 * by where they are released. The coach mark sets centerX, centerY, radius and holeBounds in
 * updatePosition and invalidates the view; onDraw then erases the circle, and onTouchEvent
 * compares the release point with holeBounds.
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
import android.widget.RelativeLayout;

class PunchHoleView extends RelativeLayout {
    /**
     * DST_OUT removes existing pixels where the circle is drawn, so the background becomes
     * transparent there and the anchor underneath shows through.
     */
    public final Paint paint = new Paint();
    public int centerX;
    public int centerY;
    /**
     * Square around the circle used for hit testing; it is set by
     * PunchHoleCoachMark.updatePosition.
     */
    public Rect holeBounds;
    public float radius;
    public OnClickListener outsideClickListener;
    public OnClickListener holeClickListener;

    public PunchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // This is the important bit - the parts you want to reveal
        // are painted using transparency.
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_DOWN is claimed so the view receives the matching ACTION_UP; all other actions,
        // and an up inside the hole with no hole listener, return false.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // Touch coordinates are truncated to ints and checked against the square bounds,
                // not the circle itself.
                if (holeBounds.contains((int) ev.getX(), (int) ev.getY())) {
                    if (holeClickListener != null) {
                        holeClickListener.onClick(this);
                        return true;
                    }
                } else if (outsideClickListener != null) {
                    outsideClickListener.onClick(this);
                    return true;
                }
        }
        return false;
    }
}
