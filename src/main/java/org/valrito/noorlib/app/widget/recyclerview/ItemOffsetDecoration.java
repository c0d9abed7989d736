/*
 * An item decoration that adds the same fixed pixel gap on each side of every item, given either
 * directly in pixels or as dimension resource ids.
 */
package org.valrito.noorlib.app.widget.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    public int left = 0, top = 0, right = 0, bottom = 0;

    public ItemOffsetDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public ItemOffsetDecoration(Context context, int leftDimenId, int topDimenId, int rightDimenId, int bottomDimenId) {
        // A resource id of 0 gives a 0 px gap instead of a lookup.
        this(leftDimenId != 0 ? context.getResources().getDimensionPixelSize(leftDimenId) : 0
                , topDimenId != 0 ? context.getResources().getDimensionPixelSize(topDimenId) : 0
                , rightDimenId != 0 ? context.getResources().getDimensionPixelSize(rightDimenId) : 0
                , bottomDimenId != 0 ? context.getResources().getDimensionPixelSize(bottomDimenId) : 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Neighbouring gaps add up: with 8 px on left and right, two items side by side end up 16
        // px apart.
        outRect.set(left, top, right, bottom);
    }
}
