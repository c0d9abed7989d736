/*
 * Base for popups tied to an anchor view. The constructor asks the subclass for a content view and
 * a PopupWindow, and show places it by running computeDimens, then adjustDimens, then
 * updatePosition. After showing, a pre-draw listener on the anchor repeats that pipeline every
 * frame so the popup follows the anchor, and dismisses it once the anchor is no longer shown. An
 * optional timer dismisses it after displayDuration milliseconds.
 */
package org.valrito.coach_mark;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import org.valrito.noorlib.R;

abstract class CoachMark {
    public final Context context;
    public final View parentView;
    public final View anchorView;
    public final PopupWindow popupWindow;
    public final long displayDuration;
    public final ViewTreeObserver.OnPreDrawListener preDrawListener;
    public Runnable dismissRunnable;

    /**
     * context is set before createContentView because subclasses inflate with it. Subclass fields
     * are not yet assigned during these abstract calls, so overrides may only use what this
     * constructor has already set.
     */
    public CoachMark(CoachMarkBuilder builder) {
        anchorView = builder.anchorView;
        context = builder.context;
        displayDuration = builder.displayDuration;
        // The popup is shown against the anchor's window, since parentView is the anchor itself.
        parentView = anchorView;

        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics());

        final View contentView = createContentView(builder.content);
        popupWindow = createPopupWindow(contentView);

        popupWindow.setAnimationStyle(R.style.CoachMarkAnimation);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        preDrawListener = new CoachMarkPreDrawListener(this);
    }

    public abstract View createContentView(CharSequence content);

    public abstract PopupWindow createPopupWindow(View contentView);

    public abstract CoachMarkDimens<Integer> computeDimens();

    public abstract CoachMarkDimens<Integer> adjustDimens(CoachMarkDimens<Integer> dimens);

    public abstract void updatePosition(CoachMarkDimens dimens);

    /**
     * Undoes what show registered (the per-frame listener and the pending timeout), then hides the
     * window.
     */
    public final void dismiss() {
        anchorView.destroyDrawingCache();
        anchorView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

        popupWindow.getContentView().removeCallbacks(dismissRunnable);
        popupWindow.dismiss();

    }

    public final void show() {
        anchorView.getWindowVisibleDisplayFrame(new Rect());

        CoachMarkDimens<Integer> dimens = adjustDimens(computeDimens());
        updatePosition(dimens);

        // A zero or negative duration keeps the popup up until dismiss is called; the default of
        // 20000 gives 20 seconds.
        if (displayDuration > 0) {
            dismissRunnable = new Runnable() {
                @Override
                public void run() {
                    // The check skips dismissing again when the popup was already closed some
                    // other way.
                    if (popupWindow.isShowing()) dismiss();
                }
            };
            popupWindow.getContentView().postDelayed(dismissRunnable, displayDuration);
        }

        popupWindow.setWidth(dimens.width);
        // With NO_GRAVITY, x and y are absolute offsets within the parent's window.
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, dimens.x, dimens.y);
        // Registered only after showing, so every frame-driven update moves a window that is
        // already visible.
        anchorView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }


    public static abstract class CoachMarkBuilder {
        public Context context;
        public View anchorView;
        public CharSequence content;

        public long displayDuration = 20000;

        public CoachMarkBuilder(Activity activity, View anchorView, Spanned content) {
            this.context = activity;
            this.anchorView = anchorView;
            this.content = content;
        }
    }

    public class CoachMarkPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        public CoachMarkPreDrawListener(CoachMark coachMark) {
        }

        @Override
        public boolean onPreDraw() {
            // Returning true lets the frame draw either way. A hidden anchor removes the popup
            // instead of leaving it floating.
            if (anchorView != null && anchorView.isShown()) {
                CoachMarkDimens<Integer> dimens = computeDimens();
                dimens = adjustDimens(dimens);
                updatePosition(dimens);

                popupWindow.update(dimens.x, dimens.y, dimens.width, dimens.height);
            } else {
                dismiss();
            }

            return true;
        }
    }

    /**
     * Generic so the same shape carries Float ratios in builders and Integer pixels at runtime.
     */
    public static class CoachMarkDimens<T extends Number> {
        public final T x;
        public final T y;
        public final T width;
        public final T height;

        public CoachMarkDimens(T x, T y, T width, T height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
