/*
 * Handles taps on rows of the table-of-contents list. The tapped TOCWrapper is read from the
 * adapter's items at the holder's adapter position, and the tap is ignored when that position is
 * negative. Action 0 reports every tapped entry to the fragment's TocInteractionListener. Other
 * actions report only leaf entries. Tapping a collapsed entry that has children reshapes the list
 * into a path. The entry is flagged expanded and selected, every row below it is replaced by one
 * placeholder for its children, and the rows between it and its parent are removed. Each list
 * change is followed by the matching adapter notification.
 */
package org.valrito.noorlib.app.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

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
                final int selectedPosition = viewHolder.getAdapterPosition();
                // A negative position means the holder is not bound to a current item, and the tap
                // is ignored.
                if (selectedPosition >= 0) {
                    final IndexFragment.TOCWrapper tocWrapper = adapter.items.get(selectedPosition);
                    // With no listener set, nobody is told and the tap has no effect.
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
                final int clickedPosition = holder.getAdapterPosition();
                if (clickedPosition < 0) {
                    return;
                }
                final IndexFragment.TOCWrapper tocWrapper2 = adapter2.items.get(clickedPosition);
                // Leaf entries behave as in action 0; only entries with children change the list.
                if (!tocWrapper2.toc.hasChildren()) {
                    final IndexFragment.TocInteractionListener tocInteractionListener2 = adapter2.fragment.listener;
                    if (tocInteractionListener2 != null) {
                        tocInteractionListener2.onTocSelected(tocWrapper2);
                        return;
                    }
                    return;
                } else {
                    if (!tocWrapper2.expanded) {
                        adapter2.state = 0;
                        adapter2.items.get(clickedPosition).expanded = true;
                        adapter2.items.get(clickedPosition).selected = true;
                        tocWrapper2.selected = true;
                        tocWrapper2.expanded = true;
                        adapter2.notifyItemChanged(clickedPosition);
                        // Drop every entry below the clicked one
                        int removedCount2 = 0;
                        // Rows are removed from the end so that no indices shift while the loop
                        // runs. Example: 10 items tapped at 3 removes indices 9 down to 4, which
                        // is 6 rows reported from position 4.
                        for (int i = adapter2.items.size() - 1; i >= clickedPosition + 1; --i) {
                            final ArrayList<IndexFragment.TOCWrapper> tocItems = adapter2.items;
                            tocItems.remove(tocItems.size() - 1);
                            ++removedCount2;
                        }
                        if (removedCount2 > 0) {
                            adapter2.notifyItemRangeRemoved(clickedPosition + 1, removedCount2);
                        }
                        // Placeholder entry for the children of the clicked entry
                        final IndexFragment.TOCWrapper tocWrapper3 = new IndexFragment.TOCWrapper();
                        tocWrapper3.placeholder = true;
                        // The placeholder carries the tapped entry's toc, which marks whose
                        // children it stands for.
                        tocWrapper3.toc = tocWrapper2.toc;
                        adapter2.items.add(clickedPosition + 1, tocWrapper3);
                        adapter2.notifyItemInserted(clickedPosition + 1);
                        // Drop the entries above it up to its parent
                        int parentIndex = clickedPosition - 1;
                        int removedAboveCount = 0;
                        findParent:
                        {
                            // The walk goes upward from just above the tapped entry and removes
                            // each row whose node id is not the tapped entry's parent id. Example:
                            // tapped at 5 with its parent at 2 removes rows 4 and 3 and stops with
                            // parentIndex 2. Index 0 is never examined or removed.
                            while (parentIndex > 0) {
                                if (adapter2.items.get(parentIndex).toc.getNodeId() == tocWrapper2.toc.getParentId()) {
                                    break findParent;
                                }
                                adapter2.items.remove(parentIndex);
                                --parentIndex;
                                ++removedAboveCount;
                            }
                            // Reached only when no parent was found above index 0, so the path
                            // then hangs from the first row.
                            parentIndex = 0;
                        }
                        // The removed range starts just after the parent. After this step the
                        // clicked entry sits at clickedPosition - removedAboveCount, not at clickedPosition.
                        if (removedAboveCount > 0) {
                            adapter2.notifyItemRangeRemoved(parentIndex + 1, removedAboveCount);
                        }
                        // When the clicked entry is index 0, parentIndex equals clickedPosition and the entry keeps its
                        // expanded flag.
                        if (parentIndex != clickedPosition) {
                            adapter2.items.get(parentIndex).expanded = false;
                        }
                        // The parent row, or the first row, is redrawn to show its changed flags.
                        adapter2.notifyItemChanged(parentIndex);
                        return;
                    }
                    // An entry that is already expanded is left unchanged when tapped again.
                    break;
                }
        }
    }
}
