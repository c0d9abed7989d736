/*
 * Overlay layout for the rectangular coach mark that clears a rounded rectangle from its
 * background and routes taps by where they are released. RectanglePunchHoleCoachMark sets bounds
 * and cornerRadius in updatePosition and invalidates the view. onDraw then erases the shape, and
 * onTouchEvent compares the release point with the same bounds.
 */
package org.valrito.coach_mark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

class RectanglePunchHoleView extends RelativeLayout {
    /**
     * DST_OUT erases the destination where the shape is drawn, leaving a transparent window over
     * the anchor.
     */
    public final Paint paint = new Paint();
    /**
     * Hole rectangle, relative to this view, used both for drawing and for hit testing.
     */
    public RectF bounds;
    public float cornerRadius;
    public OnClickListener holeClickListener;
    public OnClickListener outsideClickListener;
    public RectanglePunchHoleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // This is the important bit - the parts you want to reveal
        // are painted using transparency.
        canvas.drawRoundRect(bounds, cornerRadius,cornerRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ACTION_DOWN is claimed so the view receives the ACTION_UP; other actions, and an up
        // inside the hole with no hole listener, return false.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // The touch point is truncated to ints before testing; the hit area is the full
                // rectangle, so its rounded corners count as inside.
                if (bounds.contains((int) ev.getX(), (int) ev.getY())) {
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
