/*
 * Dims the anchor's area and cuts two transparent circles over two icon views, with text between
 * them and an OK button that dismisses. The super call inflates DoublePunchHoleView through
 * createContentView, and this constructor then passes it the builder's listeners and colour.
 * updatePosition runs on show and on every pre-draw. It sizes the popup to the anchor, derives
 * each circle's centre and radius from the icons' layout sizes and padding, and pushes values to
 * the view only when they change. adjustDimens leaves the computed rectangle as it is.
 */
package org.valrito.coach_mark;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.valrito.noorlib.R;

class DoublePunchHoleCoachMark extends InternallyAnchoredCoachMark {

    public final View firstAnchor;
    public final View secondAnchor;
    public final int[] circle1Origin = new int[2];
    public final int[] circle2Origin = new int[2];
    public final int[] screenLocation = new int[2];
    public final float gap;
    public TextView contentView;
    public DoublePunchHoleView punchHoleView;
    public NoorCoachMark.Orientation orientation;
    public Button okButton;
    public float radius1;
    public float radius2;

    /**
     * super(builder) has already called createContentView, so punchHoleView exists here. These
     * fields have no initializers, so Java does not reset them after the super call.
     */
    public DoublePunchHoleCoachMark(CoachMarkBuilder builder) {
        super(builder);
        // Radii are the icon height plus this gap, halved, so each hole extends gap/2 beyond its
        // icon on every side.
        gap = context.getResources().getDimension(R.dimen.punchhole_coach_mark_gap);
        firstAnchor = builder.firstAnchor;
        secondAnchor = builder.secondAnchor;
        punchHoleView.firstHoleClickListener = builder.firstHoleClickListener;
        punchHoleView.outsideClickListener = builder.outsideClickListener;
        punchHoleView.secondHoleClickListener = builder.secondHoleClickListener;
        punchHoleView.setBackgroundColor(builder.backgroundColor);
        orientation = builder.orientation;
    }

    @Override
    public final View createContentView(CharSequence content) {

        // Inflated without a parent, so the root's layout_ attributes from XML are ignored;
        // updatePosition sets the popup size.
        punchHoleView = (DoublePunchHoleView) LayoutInflater.from(context).inflate(R.layout.double_punchhole_coach_mark, null);

        // Read from assets each time a coach mark is built; a missing file throws at this point.
        Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/" + "dast_nevis" + ".ttf");

        okButton = (Button) punchHoleView.findViewById(R.id.ok);
        okButton.setTypeface(typeface);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentView = (TextView) punchHoleView.findViewById(R.id.content);
        contentView.setText(content);
        contentView.setTypeface(typeface);
        return punchHoleView;
    }

    @Override
    public final PopupWindow createPopupWindow(View contentView) {
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        // With a background drawable set in CoachMark, these make a touch outside the popup's
        // bounds dismiss it, while touches inside reach DoublePunchHoleView.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        return popupWindow;
    }

    @Override
    public final void updatePosition(CoachMarkDimens dimens) {
        // Fits the popup to the anchor rectangle from computeDimens; onPreDraw then issues the
        // same update again.
        popupWindow.update((Integer) dimens.x, (Integer) dimens.y, (Integer) dimens.width, (Integer) dimens.height);

        final float horizontalPadding;
        final float verticalPadding;

        // Origins are each icon's top-left corner in the anchor's local coordinates. Layout params
        // width and height must be fixed pixel sizes, because WRAP_CONTENT or MATCH_PARENT would
        // enter the arithmetic as their negative constants.
        switch (orientation) {
            case HORIZONTAL:
                // Horizontal: the first icon sits at the left padding and the second against the
                // right padding, both centred vertically. Example: for an anchor 200 tall, a 48×48
                // icon and left padding 16, the origin is (16, 76) and the centre (40, 100).
                circle1Origin[0] = firstAnchor.getPaddingLeft();
                circle1Origin[1] = (anchorView.getHeight() / 2) - firstAnchor.getLayoutParams().height / 2;
                circle2Origin[0] = anchorView.getWidth() - secondAnchor.getLayoutParams().width - secondAnchor.getPaddingRight();
                circle2Origin[1] = (anchorView.getHeight() / 2) - secondAnchor.getLayoutParams().height / 2;

                // Reserves each icon's width plus 10 px on its side so the text sits between the
                // holes; vertical layouts keep the text's existing padding.
                contentView.setPadding(firstAnchor.getPaddingLeft() + firstAnchor.getLayoutParams().width + 10, 0, secondAnchor.getPaddingRight() + secondAnchor.getLayoutParams().width + 10, 0);
                break;
            case VERTICAL:
                // Vertical: both icons are centred horizontally, the first below the top padding
                // and the second above the bottom padding.
                circle1Origin[0] = (anchorView.getWidth() / 2) - firstAnchor.getLayoutParams().width / 2;
                circle1Origin[1] = firstAnchor.getPaddingTop();
                circle2Origin[0] = (anchorView.getWidth() / 2) - secondAnchor.getLayoutParams().width / 2;
                circle2Origin[1] = anchorView.getHeight() - secondAnchor.getLayoutParams().height - secondAnchor.getPaddingBottom();
                break;
            default:
                break;
        }

        anchorView.getLocationOnScreen(screenLocation);
        // Example: an icon 48 tall and a gap of 8 give (48 + 8) / 2 = 28. Only height is used, so
        // a wide icon still gets a circle sized by its height.
        radius1 = (float) (firstAnchor.getLayoutParams().height + gap) / 2;
        radius2 = (float) (secondAnchor.getLayoutParams().height + gap) / 2;

        final int center1X = circle1Origin[0] + firstAnchor.getLayoutParams().width / 2;
        final int center1Y = circle1Origin[1] + firstAnchor.getLayoutParams().height / 2;
        final int center2X = circle2Origin[0] + secondAnchor.getLayoutParams().width / 2;
        final int center2Y = circle2Origin[1] + secondAnchor.getLayoutParams().height / 2;

        // first hole: center and radius, then its touch area
        boolean isFirstHoleChanged = false;
        // Comparing before writing means a frame whose values have not changed never reaches
        // postInvalidate.
        if (punchHoleView.center1X != center1X) {
            punchHoleView.center1X = center1X;
            punchHoleView.postInvalidate();
            isFirstHoleChanged = true;
        }
        if (punchHoleView.center1Y != center1Y) {
            punchHoleView.center1Y = center1Y;
            punchHoleView.postInvalidate();
            isFirstHoleChanged = true;
        }
        if (punchHoleView.radius1 != radius1) {
            punchHoleView.radius1 = radius1;
            punchHoleView.postInvalidate();
            isFirstHoleChanged = true;
        }
        if (isFirstHoleChanged) {
            // The touch area is the square around the circle. Centre (40, 100) with radius 28
            // gives Rect(12, 72, 68, 128), so the corners outside the circle still count as taps
            // on this hole.
            punchHoleView.firstHoleRect = new Rect(center1X - (int) radius1, center1Y - (int) radius1, center1X + (int) radius1, center1Y + (int) radius1);
            punchHoleView.postInvalidate();
        }

        // second hole: center and radius, then its touch area
        boolean isSecondHoleChanged = false;
        if (punchHoleView.center2X != center2X) {
            punchHoleView.center2X = center2X;
            punchHoleView.postInvalidate();
            isSecondHoleChanged = true;
        }
        if (punchHoleView.center2Y != center2Y) {
            punchHoleView.center2Y = center2Y;
            punchHoleView.postInvalidate();
            isSecondHoleChanged = true;
        }
        if (punchHoleView.radius2 != radius2) {
            punchHoleView.radius2 = radius2;
            punchHoleView.postInvalidate();
            isSecondHoleChanged = true;
        }
        if (isSecondHoleChanged) {
            punchHoleView.secondHoleRect = new Rect(center2X - (int) radius2, center2Y - (int) radius2, center2X + (int) radius2, center2Y + (int) radius2);
            punchHoleView.postInvalidate();
        }

        // When neither hole moved, the gravity and dimension lookups are skipped, which keeps the
        // per-frame call cheap.
        if (!isFirstHoleChanged && !isSecondHoleChanged) {
            return;
        }

        // A first-hole centre above the anchor's middle selects TOP gravity for the view's
        // children, otherwise BOTTOM. Example: a centre y of 100 in an anchor 200 tall is not
        // below 100, so the result is BOTTOM, the usual horizontal case.
        int pivot = (circle1Origin[1] + firstAnchor.getLayoutParams().height / 2) < (anchorView.getHeight() / 2) ? Gravity.TOP : Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        if (pivot == Gravity.TOP) {
            punchHoleView.setGravity(Gravity.TOP);
        } else {
            int contentYPos = anchorView.getHeight();
            punchHoleView.setGravity(Gravity.BOTTOM);
        }

        horizontalPadding = context.getResources().getDimension(R.dimen.punchhole_coach_mark_horizontal_padding);
        verticalPadding = context.getResources().getDimension(R.dimen.punchhole_coach_mark_vertical_padding);
    }

    /**
     * Identity, so the popup covers exactly the area that computeDimens derives from the ratios.
     */
    @Override
    public final CoachMarkDimens<Integer> adjustDimens(CoachMarkDimens<Integer> dimens) {
        return dimens;
    }

    public static class CoachMarkBuilder extends InternallyAnchoredCoachMarkBuilder {

        public View firstAnchor;
        public View secondAnchor;

        public View.OnClickListener firstHoleClickListener;
        public View.OnClickListener outsideClickListener;
        public View.OnClickListener secondHoleClickListener;

        /**
         * Default colour set as the overlay background; the holes are erased from it.
         */
        public int backgroundColor = 0xBF000000;
        /**
         * Must be set before show, because switching on a null orientation in updatePosition
         * throws.
         */
        public NoorCoachMark.Orientation orientation;

        public CoachMarkBuilder(Activity activity, View anchorView, Spanned content) {
            super(activity, anchorView, content);
        }
    }
}
