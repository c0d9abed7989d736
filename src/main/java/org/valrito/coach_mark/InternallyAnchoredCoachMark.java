/*
 * Places the popup inside the anchor using ratios of the anchor's measured size, rather than next
 * to it.
 */
package org.valrito.coach_mark;

import android.app.Activity;
import android.text.Spanned;
import android.view.View;

public abstract class InternallyAnchoredCoachMark extends CoachMark {
    public final CoachMarkDimens<Float> ratios;

    public InternallyAnchoredCoachMark(InternallyAnchoredCoachMarkBuilder builder) {
        super(builder);
        ratios = builder.ratios;
    }

    /**
     * Example: an anchor at screen (100, 300) with root at (0, 80), measured 400×200, and ratios
     * (0.25, 0, 1, 0.5) gives x 200, y 220, width 400 and height 100. Only y is shifted by the
     * root offset, so x stays a screen coordinate.
     */
    @Override
    public final CoachMarkDimens<Integer> computeDimens() {
        final int rootPos[] = new int[2];
        final int thisPos[] = new int[2];

        anchorView.getLocationOnScreen(thisPos);
        final View rootView = parentView.getRootView();

        // parentView is the anchor, so this branch runs whenever the anchor is not its own root
        // view.
        if (rootView != parentView) {
            rootView.getLocationOnScreen(rootPos);
            thisPos[1] -= rootPos[1];
        }

        final int width = (int) (anchorView.getMeasuredWidth() * ratios.width);
        final int height = (int) (anchorView.getMeasuredHeight() * ratios.height);
        final int x = (int) (thisPos[0] + anchorView.getMeasuredWidth() * ratios.x);
        final int y = (int) (thisPos[1] + anchorView.getMeasuredHeight() * ratios.y);

        final CoachMarkDimens<Integer> computedDimens = new CoachMarkDimens<>(x, y, width, height);
        return computedDimens;
    }

    public static abstract class InternallyAnchoredCoachMarkBuilder extends CoachMarkBuilder {
        /**
         * The default ratios cover the anchor exactly: origin at its top-left corner, full width
         * and full height.
         */
        public CoachMarkDimens<Float> ratios = new CoachMarkDimens<>(.0f, .0f, 1.0f, 1.0f);

        public InternallyAnchoredCoachMarkBuilder(Activity activity, View anchorView, Spanned content) {
            super(activity, anchorView, content);
        }
    }
}
