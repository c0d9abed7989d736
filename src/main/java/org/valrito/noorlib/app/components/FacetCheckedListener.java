/*
 * Handles the check box on a facet item row of FacetListAdapter. A check adds a
 * Model.SelectedFacet to the adapter's selectedFacets list, and an uncheck removes matching
 * entries. The adapter, item, holder and group index are fixed at construction. The handler writes
 * the adapter's shared selectedFacets and filterActive fields, and FacetDialog later passes that
 * list to its own listener when the user accepts.
 */
package org.valrito.noorlib.app.components;

import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.valrito.noorlib.app.net.Model;

public final class FacetCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Model.FacetItem facetItem;
    public final FacetListAdapter.ChildViewHolder holder;
    /**
     * Index into the adapter's parent list, not a flat row position. onCheckedChanged uses it as
     * an index into getParentList() to pick the label, so it must be in range there.
     */
    public final int position;
    public final FacetListAdapter adapter;

    public FacetCheckedListener(final FacetListAdapter adapter, final Model.FacetItem facetItem, final FacetListAdapter.ChildViewHolder holder, final int position) {
        this.adapter = adapter;
        this.facetItem = facetItem;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        final FacetListAdapter facetListAdapter = adapter;
        final Model.FacetBase checkedItem = facetItem;
        final RecyclerView.ViewHolder viewHolder = holder;
        final int groupPosition = position;
        if (isChecked) {
            Model.FacetBase parentItem = null;
            // The flat position counts each facet row followed by every one of its item rows. With
            // RecyclerView.NO_POSITION (-1), no row ever matches, so parentItem stays null.
            final int flatParentPosition = viewHolder.getAdapterPosition();
            facetListAdapter.filterActive = true;
            int facetPosition = 0;

            // Find the facet or facet item at the holder's flat position
            for (final Model.Facet facet : facetListAdapter.getParentList()) {
                if (flatParentPosition != facetPosition) {
                    int itemPosition = facetPosition + 1;
                    findItem:
                    {
                        for (final Model.FacetItem facetItem : facet.getItemList()) {
                            if (flatParentPosition == itemPosition) {
                                parentItem = facetItem;
                                break findItem;
                            }
                            ++itemPosition;
                        }
                        // No item matched, so the next facet's row sits right after this facet's
                        // last item.
                        facetPosition = itemPosition;
                        continue;
                    }
                    // Reached only through break findItem, once an item has been found.
                    break;
                }
                parentItem = facet;
                break;
            }

            // Scans a copy, so the duplicate check works on the list as it was before this event.
            final ArrayList<Model.SelectedFacet> list = new ArrayList<>(facetListAdapter.selectedFacets);
            if (list.size() == 0) {
                final Model.SelectedFacet modelSelectedFacet = new Model.SelectedFacet();
                // The key comes from the checked item, while the label comes from the entry at
                // groupPosition.
                modelSelectedFacet.key = checkedItem.getKey();
                modelSelectedFacet.itemList.add(checkedItem.getKey());
                // The get(groupPosition) call throws if position is not a valid parent index.
                modelSelectedFacet.label = facetListAdapter.getParentList().get(groupPosition).getKey();
                facetListAdapter.filterActive = true;
                facetListAdapter.selectedFacets.add(modelSelectedFacet);
            } else {
                // A key already in any selected facet's item list ends the handler without adding,
                // so checking the same value twice keeps one entry. filterActive has already been
                // set to true at that point.
                for (final Model.SelectedFacet existingFacet : list) {
                    for (final String value : existingFacet.itemList) {
                        if (value.equals(checkedItem.getKey())) {
                            return;
                        }
                    }
                }
                final Model.SelectedFacet modelSelectedFacet = new Model.SelectedFacet();
                modelSelectedFacet.key = checkedItem.getKey();
                modelSelectedFacet.itemList.add(checkedItem.getKey());
                modelSelectedFacet.label = facetListAdapter.getParentList().get(groupPosition).getKey();
                facetListAdapter.selectedFacets.add(modelSelectedFacet);
            }
        } else {
            viewHolder.getAdapterPosition();
            facetListAdapter.filterActive = true;
            // Iterating a snapshot lets entries be removed from the live list without a
            // ConcurrentModificationException.
            final ArrayList<Model.SelectedFacet> snapshot = new ArrayList<>(facetListAdapter.selectedFacets);
            for (final Model.SelectedFacet selectedFacet : snapshot) {
                // Matches on the entry's key, not its itemList, and removes every entry with that
                // key.
                if (selectedFacet.key.equals(checkedItem.getKey())) {
                    facetListAdapter.selectedFacets.remove(selectedFacet);
                }
            }
        }
    }
}
