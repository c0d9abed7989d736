/*
 * Shows a popup with a semi-transparent overlay that has a rounded-rectangle hole exactly over the
 * anchor view and places the content text on the side away from the hole. createContentView
 * inflates the RectanglePunchHoleView and wires the OK button to dismiss. The constructor then
 * copies the builder's click listeners and background color onto that view. updatePosition moves
 * the popup, sets the hole bounds relative to the parent view, and recomputes gravity and padding
 * on every call.
 */
package org.valrito.coach_mark;

import android.app.Activity;
import android.graphics.RectF;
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
 * {@link CoachMark} implementation. It punches a rectangular hole around
 * anchor and highlights it.
 *
 */
public class RectanglePunchHoleCoachMark extends InternallyAnchoredCoachMark {
    public RectanglePunchHoleView rectPunchHoleView;
    public float cornerRadius;
    public Button okButton;
    public final int[] anchorLocation = new int[2];
    public final int[] parentLocation = new int[2];
    public final View anchor;

    /**
     * Builder for {@link RectanglePunchHoleCoachMark}
     */
    public static class CoachMarkBuilder extends InternallyAnchoredCoachMark.InternallyAnchoredCoachMarkBuilder {
        public View anchor;
        /**
         * Semi-transparent black in ARGB, painted around the hole.
         */
        public int backgroundColor = 0xBF000000;
        public View.OnClickListener onHoleClick;
        public View.OnClickListener onOutsideClick;


        public CoachMarkBuilder(Activity activity, View anchorView, Spanned content) {
            super(activity, anchorView, content);
        }

    }

    public RectanglePunchHoleCoachMark(CoachMarkBuilder builder) {
        super(builder);
        final AccelerateDecelerateInterpolator interpolator =
                new AccelerateDecelerateInterpolator();
        float gap = context.getResources().getDimension(R.dimen.punchhole_coach_mark_gap);
        anchor = builder.anchor;

        // rectPunchHoleView is only assigned in createContentView, so this depends on that method
        // having run by the time the superclass constructor returns.
        rectPunchHoleView.holeClickListener = builder.onHoleClick;
        rectPunchHoleView.outsideClickListener = builder.onOutsideClick;
        rectPunchHoleView.setBackgroundColor(builder.backgroundColor);
    }

    @Override
    public View createContentView(CharSequence content) {
        rectPunchHoleView = (RectanglePunchHoleView) (LayoutInflater.from(context)
                .inflate(R.layout.reactanlge_punchhole_coach_mark,
                        null));
        // The same asset font is used for the button and the content text.
        final Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "fonts/dast_nevis.ttf");
        okButton = (Button) rectPunchHoleView.findViewById(R.id.ok);
        okButton.setTypeface(typeFace);
        //listen for ok button
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default OK action; NoorCoachMark replaces this listener in SHOW_ALL mode.
                dismiss();
            }
        });
        final TextView contentTextView = (TextView) rectPunchHoleView.findViewById(R.id.content);
        contentTextView.setText(content);
        contentTextView.setTypeface(typeFace);
        return rectPunchHoleView;
    }

    @Override
    public PopupWindow createPopupWindow(View contentView) {
        final PopupWindow popupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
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
        anchor.getLocationOnScreen(anchorLocation);
        anchorView.getLocationOnScreen(parentLocation);
        // Fixed corner radius in pixels, applied to both axes of the rounded rectangle.
        cornerRadius = 10;
        final int left = anchorLocation[0] - parentLocation[0] + 0;
        final int top = anchorLocation[1] - parentLocation[1];
        // The hole matches the anchor's size exactly, with no gap added, in coordinates relative
        // to anchorView.
        rectPunchHoleView.bounds = new RectF(left, top, left + anchor.getWidth(), top + anchor.getHeight());
        rectPunchHoleView.cornerRadius = cornerRadius;
        rectPunchHoleView.postInvalidate();
        final int centerY = top + (anchor.getHeight() / 2);
        // The text goes on the side away from the hole. For example, with centerY 100 the top
        // padding grows by 100 plus the anchor's height.
        boolean isTop = centerY < (anchorView.getHeight() / 2);
        int topOffset = 0;
        int bottomOffset = 0;
        if (isTop) {
            topOffset = centerY + anchor.getHeight();
            rectPunchHoleView.setGravity(Gravity.TOP);
        } else {
            // With a parent 1000 px tall, centerY 800 and a 48 px anchor, bottomOffset is 1000 -
            // 800 + 48 = 248, pushing the text up above the hole.
            bottomOffset = anchorView.getHeight() - centerY + anchor.getHeight();
            rectPunchHoleView.setGravity(Gravity.BOTTOM);
        }
        final int horizontalPadding = (int) context.getResources().getDimension(R.dimen.punchhole_coach_mark_horizontal_padding);
        final int verticalPadding = (int) context.getResources().getDimension(R.dimen.punchhole_coach_mark_vertical_padding);
        // Unlike the round version, padding and gravity are reset on every call, even if the
        // anchor has not moved.
        rectPunchHoleView.setPadding(horizontalPadding, verticalPadding + topOffset, horizontalPadding, verticalPadding + bottomOffset);
    }

    @Override
    public CoachMarkDimens<Integer> adjustDimens(CoachMarkDimens<Integer> result) {
        // Dimensions pass through unchanged.
        return result;
    }
}
