package org.valrito.noorlib.app.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Click handling for table-of-contents rows. Action 0 always reports the entry; other values
 * expand entries that have children.
 */
public final class TocClickListener implements View.OnClickListener {
    public final int action;
    public final IndexFragment.IndexAdapter adapter;
    public final IndexFragment.ViewHolder holder;

    public TocClickListener(final IndexFragment.IndexAdapter adapter, final IndexFragment.ViewHolder viewHolder, final int action) {
        this.action = action;
        this.adapter = adapter;
        this.holder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                final IndexFragment.IndexAdapter adapter = this.adapter;
                final RecyclerView.ViewHolder viewHolder = this.holder;
                adapter.getClass();
                final int d = viewHolder.getAdapterPosition();
                // A negative position is ignored.
                if (d >= 0) {
                    final IndexFragment.TOCWrapper tocWrapper = adapter.items.get(d);
                    final IndexFragment.TocInteractionListener tocInteractionListener = adapter.fragment.listener;
                    if (tocInteractionListener != null) {
                        tocInteractionListener.onTocSelected(tocWrapper);
                    }
                    return;
                }
                return;
            default:
                final IndexFragment.IndexAdapter adapter2 = this.adapter;
                final RecyclerView.ViewHolder holder = this.holder;
                adapter2.getClass();
                final int d2 = holder.getAdapterPosition();
                if (d2 < 0) {
                    return;
                }
                final IndexFragment.TOCWrapper tocWrapper2 = adapter2.items.get(d2);
                // Leaves are reported to the listener. An entry that is already expanded does
                // nothing.
                if (!tocWrapper2.toc.hasChildren()) {
                    final IndexFragment.TocInteractionListener tocInteractionListener2 = adapter2.fragment.listener;
                    if (tocInteractionListener2 != null) {
                        tocInteractionListener2.onTocSelected(tocWrapper2);
                        return;
                    }
                    return;
                } else {
                    // Expanding drops everything below the clicked entry, puts a placeholder
                    // carrying the clicked toc right after it, then removes the entries above it
                    // back to its parent.
                    if (!tocWrapper2.expanded) {
                        adapter2.state = 0;
                        adapter2.items.get(d2).expanded = true;
                        adapter2.items.get(d2).selected = true;
                        tocWrapper2.selected = true;
                        tocWrapper2.expanded = true;
                        adapter2.notifyItemChanged(d2);
                        // Drop every entry below the clicked one
                        int removedCount2 = 0;
                        // Removing from the end keeps every index valid; the loop counter only
                        // counts the entries removed.
                        for (int i = adapter2.items.size() - 1; i >= d2 + 1; --i) {
                            final ArrayList<IndexFragment.TOCWrapper> n2 = adapter2.items;
                            n2.remove(n2.size() - 1);
                            ++removedCount2;
                        }
                        if (removedCount2 > 0) {
                            adapter2.notifyItemRangeRemoved(d2 + 1, removedCount2);
                        }
                        // Placeholder entry for the children of the clicked entry
                        final IndexFragment.TOCWrapper tocWrapper3 = new IndexFragment.TOCWrapper();
                        tocWrapper3.placeholder = true;
                        tocWrapper3.toc = tocWrapper2.toc;
                        adapter2.items.add(d2 + 1, tocWrapper3);
                        adapter2.notifyItemInserted(d2 + 1);
                        // Drop the entries above it up to its parent
                        int n3 = d2 - 1;
                        int n4 = 0;
                        findParent:
                        {
                            while (n3 > 0) {
                                if (adapter2.items.get(n3).toc.getNodeId() == tocWrapper2.toc.getParentId()) {
                                    break findParent;
                                }
                                adapter2.items.remove(n3);
                                --n3;
                                ++n4;
                            }
                            n3 = 0;
                        }
                        // The removed range starts just after the parent. After this step the
                        // clicked entry sits at d2 - n4, not at d2.
                        if (n4 > 0) {
                            adapter2.notifyItemRangeRemoved(n3 + 1, n4);
                        }
                        // When the clicked entry is index 0, n3 equals d2 and the entry keeps its
                        // expanded flag.
                        if (n3 != d2) {
                            adapter2.items.get(n3).expanded = false;
                        }
                        adapter2.notifyItemChanged(n3);
                        return;
                    }
                    break;
                }
        }
    }
}
