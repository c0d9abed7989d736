/*
 * Shows a popup with a semi-transparent overlay that has a circular hole over the anchor view and
 * places the content text on the side of the parent away from the hole. createContentView inflates
 * the PunchHoleView and wires the OK button to dismiss. The constructor then copies the builder's
 * click listeners and background color onto that view. updatePosition moves the popup, computes
 * the circle's center relative to the parent view and its radius from the anchor height plus a
 * gap, and repositions the text through gravity and padding only when the circle changed.
 */
package org.valrito.coach_mark;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.valrito.noorlib.R;

/**
 * {@link org.valrito.coach_mark.CoachMark} implementation. It punches a round hole around
 * anchor and highlights it.
 *
 */
public class PunchHoleCoachMark extends InternallyAnchoredCoachMark {
    public PunchHoleView punchHoleView;
    public float radius;
    public Button okButton;
    public final int[] anchorLocation = new int[2];
    public final int[] parentLocation = new int[2];
    public final float gap;
    public final View anchor;

    /**
     * Builder for {@link PunchHoleCoachMark}
     */
    public static class CoachMarkBuilder extends InternallyAnchoredCoachMark.InternallyAnchoredCoachMarkBuilder {
        public View anchor;
        /**
         * Semi-transparent black in ARGB; it fills the overlay around the hole.
         */
        public int backgroundColor = 0xBF000000;
        /**
         * Called when a touch is released inside the hole's bounding square.
         */
        public View.OnClickListener onHoleClick;
        public View.OnClickListener onOutsideClick;

        public CoachMarkBuilder(Activity activity, View anchorView, Spanned content) {
            super(activity, anchorView, content);
        }

    }

    public PunchHoleCoachMark(CoachMarkBuilder builder) {
        super(builder);
        final AccelerateDecelerateInterpolator interpolator =
                new AccelerateDecelerateInterpolator();
        // getDimension returns pixels, so the gap is added directly to the anchor's pixel height
        // when the radius is computed.
        gap = context.getResources().getDimension(R.dimen.punchhole_coach_mark_gap);
        anchor = builder.anchor;

        // punchHoleView is only assigned in createContentView, so this depends on that method
        // having run by the time the superclass constructor returns.
        punchHoleView.holeClickListener = builder.onHoleClick;
        punchHoleView.outsideClickListener = builder.onOutsideClick;
        punchHoleView.setBackgroundColor(builder.backgroundColor);
    }

    @Override
    public View createContentView(CharSequence content) {
        punchHoleView = (PunchHoleView) (LayoutInflater.from(context)
                .inflate(R.layout.punchhole_coach_mark,
                        null));
        // Loaded from the app's assets on every content view creation and applied to both the
        // button and the text.
        final Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/dast_nevis.ttf");
        okButton = (Button) punchHoleView.findViewById(R.id.ok);
        okButton.setTypeface(typeFace);
        //listen for ok button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default OK action; NoorCoachMark replaces this listener in SHOW_ALL mode.
                dismiss();
            }
        });
        final TextView contentTextView = (TextView) punchHoleView.findViewById(R.id.content);
        contentTextView.setText(content);
        contentTextView.setTypeface(typeFace);
        return punchHoleView;
    }

    @Override
    public PopupWindow createPopupWindow(View contentView) {
        final PopupWindow popupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Outside touches and focus are enabled so the popup can receive key and touch input while
        // shown.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }


    /**
     * Adjust coach mark's position
     */
    @Override
    public void updatePosition(CoachMarkDimens coachMarkDimens) {
        popupWindow.update((Integer) coachMarkDimens.x, (Integer) coachMarkDimens.y,
                (Integer) coachMarkDimens.width, (Integer) coachMarkDimens.height);

        boolean changed = false;
        anchor.getLocationOnScreen(anchorLocation);
        anchorView.getLocationOnScreen(parentLocation);
        // The diameter is the anchor's height plus the gap, e.g. height 48 and gap 16 give radius
        // 32; the anchor's width does not affect the circle.
        radius = (anchor.getHeight() + gap) /
                2;
        // Center coordinates are relative to anchorView, the parent the popup is shown in, because
        // the hole is drawn in that view's coordinates.
        final int centerX = anchorLocation[0] - parentLocation[0] + (anchor.getWidth() / 2);
        final int centerY = anchorLocation[1] - parentLocation[1] + (anchor.getHeight() / 2);

        if (punchHoleView.centerX != centerX) {
            punchHoleView.centerX = centerX;
            punchHoleView.postInvalidate();
            changed = true;
        }
        if (punchHoleView.centerY != centerY) {
            punchHoleView.centerY = centerY;
            punchHoleView.postInvalidate();
            changed = true;
        }
        if (punchHoleView.radius != radius) {
            punchHoleView.radius = radius;
            punchHoleView.postInvalidate();
            changed = true;
        }
        // When center and radius match the last call, the method returns without touching bounds
        // or padding, so repeated position updates cost only the popup update.
        if (changed) {
            final int r = (int) radius;
            // The touch bounds are the circle's bounding square, so taps just outside the circle
            // near its corners still count as hole taps.
            punchHoleView.holeBounds = new Rect(centerX - r, centerY - r,
                    centerX + r, centerY + r);
            punchHoleView.postInvalidate();
        } else {
            return;
        }
        // With a parent 1000 px tall and centerY 200, radius 32, the hole is in the top half; the
        // text moves down with 232 px extra top padding.
        boolean isTop = centerY < (anchorView.getHeight() / 2);
        int topOffset = 0;
        int bottomOffset = 0;
        if (isTop) {
            topOffset = (int) (centerY + radius);
            punchHoleView.setGravity(Gravity.TOP);
        } else {
            // For centerY 800 and radius 32 in a 1000 px parent, bottomOffset is 1000 - 768 = 232,
            // keeping the text above the hole.
            bottomOffset = anchorView.getHeight() - (int) (centerY - radius);
            punchHoleView.setGravity(Gravity.BOTTOM);
        }
        int horizontalPadding = (int) context.getResources().getDimension(R.dimen.punchhole_coach_mark_horizontal_padding);
        int verticalPadding = (int) context.getResources().getDimension(R.dimen.punchhole_coach_mark_vertical_padding);
        punchHoleView.setPadding(horizontalPadding, verticalPadding + topOffset, horizontalPadding, verticalPadding + bottomOffset);


    }

    @Override
    public CoachMarkDimens<Integer> adjustDimens(CoachMarkDimens<Integer> result) {
        // Dimensions pass through unchanged.
        return result;
    }

}
