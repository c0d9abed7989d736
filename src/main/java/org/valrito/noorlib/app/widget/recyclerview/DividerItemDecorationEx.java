/*
 * An item decoration that reserves space after each list item and paints a divider drawable into
 * it, below items in vertical orientation and to the right in horizontal. The drawable comes from
 * the theme's listDivider attribute unless setDivider replaces it, and orientation starts as
 * vertical. getItemOffsets sizes the gap from the drawable's intrinsic size. onDraw paints the
 * divider at the edge of each child's decorated bounds.
 */
package org.valrito.noorlib.app.widget.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecorationEx extends RecyclerView.ItemDecoration {

    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};


    public Drawable divider;
    public int orientation;
    public final Rect tempRect = new Rect();

    public DividerItemDecorationEx(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        orientation = DividerItemDecoration.VERTICAL;
    }


    public void setDivider(Drawable divider) {
        // getItemOffsets and onDraw call the drawable without a null check, so null is refused
        // here.
        if (divider == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        this.divider = divider;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == DividerItemDecoration.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Without a layout manager, children have no decorated bounds to draw against.
        if (parent.getLayoutManager() == null) return;
        if (orientation == DividerItemDecoration.VERTICAL) {
            c.save();
            final int left;
            final int right;
            // With clipToPadding on, dividers are trimmed to the padded area so they do not draw
            // over the padding.
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                c.clipRect(left, parent.getPaddingTop(), right,
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }
            // The loop stops before the last child, so with 4 children dividers are drawn under
            // the first 3 only, though space is reserved under all of them.
            for (int i = 0, lastIndex = parent.getChildCount() - 1; i < lastIndex; i++) {
                final View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, tempRect);
                // Adding the translation keeps the divider with a child that is moving, such as
                // during an item animation.
                final int bottom = tempRect.bottom + Math.round(child.getTranslationY());
                final int top = bottom - divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);

                divider.draw(c);
            }
            c.restore();
        } else {
            c.save();
            final int top;
            final int bottom;
            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                c.clipRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                top = 0;
                bottom = parent.getHeight();
            }
            // Unlike the vertical case, every child, including the last, gets a divider on its
            // right edge.
            for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
                final View child = parent.getChildAt(i);
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, tempRect);
                final int right = tempRect.right + Math.round(child.getTranslationX());
                final int left = right - divider.getIntrinsicWidth();

                divider.setBounds(left, top, right, bottom);

                divider.draw(c);
            }
            c.restore();
        }
    }
}
