/*
 * Turns a click on a facet's parent row into the expandable adapter's collapse or expand call,
 * looking up the facet by the stored parent index.
 */
package org.valrito.noorlib.app.components;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.bignerdranch.expandablerecyclerview.model.ExpandableWrapper;
import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;

/**
 * Click handler for a parent row in FacetListAdapter: collapses the row's facet when its holder is
 * expanded, and expands it otherwise.
 */
public final class ParentClickListener implements View.OnClickListener {
    public final FacetListAdapter.ParentViewHolder holder;
    /**
     * Captured when the listener is built and never re-read from the holder, so it must still
     * index getParentList() correctly when the click arrives.
     */
    public final int position;
    public final FacetListAdapter adapter;

    public ParentClickListener(final FacetListAdapter adapter, final FacetListAdapter.ParentViewHolder holder, final int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        // The holder's own expanded flag picks the branch, so the toggle only flips correctly
        // while that flag matches the adapter's state.
        if (holder.isExpanded()) {
            adapter.collapseParent(adapter.getParentList().get(position));
        } else {
            adapter.expandParent(adapter.getParentList().get(position));
        }
    }
}
