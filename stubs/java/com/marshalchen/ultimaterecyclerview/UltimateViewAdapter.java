package com.marshalchen.ultimaterecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for UltimateRecyclerView's adapter: the data rows plus an optional header (view type 1)
 * before them and a load-more footer (view type 2) after them; data rows are view type 0.
 */
public abstract class UltimateViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public View customHeaderView;
    public boolean customHeader;
    public View customLoadMoreView;
    public View loadMoreView;
    public boolean enabledCustomLoadMoreView;
    public final Object mLock = new Object();

    /** The number of data rows, without header and footer. */
    public abstract int getAdapterItemCount();

    private boolean hasFooter() {
        return enabledCustomLoadMoreView && customLoadMoreView != null;
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount() + (customHeader ? 1 : 0) + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (customHeader && position == 0) return 1;
        if (hasFooter() && position == getItemCount() - 1) return 2;
        return 0;
    }

    /** Hides the footer that is showing, e.g. when there is no data to load more of. */
    public void removeDispatchLoadMoreView() {
        if (loadMoreView != null) loadMoreView.setVisibility(View.GONE);
    }
}
