package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for DiscreteScrollView's InfiniteScrollAdapter: repeats the wrapped adapter's items
 * endlessly in both directions, starting at the wrapped adapter's first item.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private static final int CENTER = Integer.MAX_VALUE / 2;
    private final RecyclerView.Adapter<T> wrapped;

    public InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public int getRealItemCount() {
        return wrapped.getItemCount();
    }

    /** The wrapped adapter's position for a position of this adapter. */
    public int getRealPosition(int position) {
        int count = getRealItemCount();
        if (count <= 1) return position;
        return Math.floorMod(position - CENTER, count);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (getRealItemCount() > 1) recyclerView.scrollToPosition(CENTER);
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return getRealItemCount() <= 1 ? getRealItemCount() : Integer.MAX_VALUE;
    }
}
