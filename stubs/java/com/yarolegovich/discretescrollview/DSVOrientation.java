package com.yarolegovich.discretescrollview;

import androidx.recyclerview.widget.RecyclerView;

/** Stand-in for DiscreteScrollView's DSVOrientation: the scroll axis. */
public enum DSVOrientation {
    HORIZONTAL(RecyclerView.HORIZONTAL),
    VERTICAL(RecyclerView.VERTICAL);

    final int recyclerOrientation;

    DSVOrientation(int recyclerOrientation) {
        this.recyclerOrientation = recyclerOrientation;
    }
}
