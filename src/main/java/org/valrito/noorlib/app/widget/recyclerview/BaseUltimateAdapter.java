/*
 * A recycler adapter that shows items through views made by an ItemViewFactory, with an optional
 * header row and a load-more row at the end. getItemViewType maps each position to a row type: 0
 * for an item, 1 for the header and 2 for load-more. onCreateViewHolder builds a holder for that
 * type. onBindViewHolder then pushes the search phrase, the data entry and its position into the
 * item view. toDataIndex turns a row position into a data index by skipping the header.
 */
package org.valrito.noorlib.app.widget.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseUltimateAdapter<T> extends UltimateViewAdapter{

    /**
     * The list is held by reference, not copied, so it is the same object as the caller's list.
     */
    public List<T> data;
    public ItemViewFactory itemViewFactory;

    public String searchPhrase = "";

    public BaseUltimateAdapter(ArrayList data, ItemViewFactory itemViewFactory) {
        this.data = data;
        this.itemViewFactory = itemViewFactory;

        // The load-more row is on by default; BaseListView switches it through setLoadMoreEnabled.
        enabledCustomLoadMoreView = true;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only item rows have a baseItemView; header and load-more holders leave it null, so they
        // are skipped.
        BaseItemView baseItemView = ((ViewHolder) holder).baseItemView;
        if (baseItemView != null)
            baseItemView.recycle();

    }

    /**
     * The data size, or 0 when there is no list; getItemCount adds the header and load-more rows.
     */
    @Override
    public int getAdapterItemCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = null;
        if (viewType == 2) {
            vh = new ViewHolder(this.customLoadMoreView, 2);
            this.loadMoreView = this.customLoadMoreView;
            // With no data, removeDispatchLoadMoreView is called. The view is made visible only
            // when load-more is enabled and at least one item exists.
            if (getAdapterItemCount() == 0) {
                removeDispatchLoadMoreView();
            }
            if (enabledCustomLoadMoreView && getAdapterItemCount() > 0) {
                if (this.loadMoreView != null && this.loadMoreView.getVisibility() != View.VISIBLE) {
                    this.loadMoreView.setVisibility(View.VISIBLE);
                }
            }
        } else if (viewType == 1) {
            vh = new ViewHolder(this.customHeaderView, 1);
        } else if (viewType != 4 && viewType != 5 && viewType != 3) {
            vh = new ViewHolder(itemViewFactory.createItemView(), 0);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        if (getItemViewType(position) == 5) {
            BaseItemView baseItemView = viewHolder.baseItemView;
            if (baseItemView != null) {
                baseItemView.setSearchPhrase(searchPhrase);
                // This row type has no data entry, so the view is bound with a null item.
                viewHolder.baseItemView.item = null;
                viewHolder.baseItemView.position = position;
                viewHolder.baseItemView.bind(position, null);
            }
        } else if (getItemViewType(position) == 0) {
            BaseItemView baseItemView = viewHolder.baseItemView;
            if (baseItemView != null)
                baseItemView.recycle();

            T entry;

            synchronized (mLock) {
                entry = data.get(toDataIndex(position));
            }
            // A null entry still reaches bind, but it leaves viewHolder.item at its previous
            // value.
            if (entry != null)
                viewHolder.item = entry;

            if (viewHolder.baseItemView != null) {
                viewHolder.baseItemView.setSearchPhrase(searchPhrase);
                viewHolder.baseItemView.item = entry;
                viewHolder.baseItemView.position = position;
                viewHolder.baseItemView.bind(position, entry);
            }
        }
    }


    /**
     * The holder's baseItemView is set only for types 0 and 5. For those types the view must be a
     * BaseItemView, or the cast throws ClassCastException.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public BaseItemView<T> baseItemView;
        /**
         * The last non-null entry bound to this holder.
         */
        public T item;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 5) {
                baseItemView = (BaseItemView<T>) itemView;
            } else if (viewType == 0) {
                baseItemView = (BaseItemView<T>) itemView;
            }
        }

    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
    }

    /**
     * Subtracts one when customHeader is set. Out-of-range results become 0: with customHeader set, position 3 gives 2
     * and position 0 gives 0.
     */
    public int toDataIndex(int position) {
        int dataIndex = position + (customHeader ? -1 : 0);
        if (dataIndex >= getAdapterItemCount() || (dataIndex < 0))
            return 0;
        return dataIndex;
    }

    /**
     * With no data, positions 0 and 1 map to types 2 or 1, and all others to 3. With data, the
     * last position while enabledCustomLoadMoreView is set is checked before position 0 while customHeader is set.
     */
    @Override
    public int getItemViewType(int position) {
        // With data, any position other than the load-more or header row is an item row of type 0.
        int type = 0;

        if (getAdapterItemCount() == 0) {
            if (position == 0) {
                if (enabledCustomLoadMoreView && customHeader) {
                    return 2;
                } else if (!enabledCustomLoadMoreView && customHeader) {
                    return 1;
                } else if (enabledCustomLoadMoreView && !customHeader) {
                    return 2;
                }
            } else if (position == 1) {
                if (enabledCustomLoadMoreView && customHeader) {
                    return 2;
                }
            }
            return 3;
        } else if (getAdapterItemCount() > 0) {

            if (position == getItemCount() - 1 && enabledCustomLoadMoreView) {
                type = 2;
            } else if (position == 0 && customHeader) {
                type = 1;
            }
        }
        return type;
    }

}
