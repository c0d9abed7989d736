/*
 * Binds facet groups and their items into an expandable RecyclerView list, drawing each item's
 * checked state from the selectedFacets field. Parent rows get a ParentClickListener for their
 * position, while item rows send check changes to a FacetCheckedListener and title taps to a
 * ButtonClickListener. selectedFacets is read on every item bind, so it must be set before any
 * item row is bound.
 */
package org.valrito.noorlib.app.components;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;

import java.util.ArrayList;

import listeners.ButtonClickListener;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.Model;

/**
 * Expandable facet list. Each Model.Facet is a parent row, and each Model.FacetItem is a child row
 * with a check box and a count.
 */
public class FacetListAdapter extends ExpandableRecyclerAdapter<Model.Facet, Model.FacetItem, FacetListAdapter.ParentViewHolder, FacetListAdapter.ChildViewHolder> {

    public boolean filterActive= false;
    public ArrayList<Model.SelectedFacet> selectedFacets;

    public class ParentViewHolder extends com.bignerdranch.expandablerecyclerview.ParentViewHolder {

        public TextView titleView;
        public ImageView collapseImage;

        public ParentViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.facet_item_title);
            collapseImage = (ImageView) itemView.findViewById(R.id.collapse_image_view);
        }
    }

    public class ChildViewHolder extends com.bignerdranch.expandablerecyclerview.ChildViewHolder {

        public CheckBox checkBox;

        public TextViewEx titleView;

        public TextViewEx countView;

        public ChildViewHolder(View itemView) {
            super(itemView);
            titleView =(TextViewEx) itemView.findViewById(R.id.facet_item_title);
            checkBox = (CheckBox) itemView.findViewById(R.id.facet_item_title_rb);

            // The title takes taps as well as the check box, through a listener built around this
            // holder.
            titleView.setOnClickListener(new ButtonClickListener(3,this));

            countView = (TextViewEx) itemView.findViewById(R.id.facet_item_count);
        }
    }

    /**
     * The raw list becomes the adapter's parent list, so it must hold Model.Facet items.
     */
    public FacetListAdapter(ArrayList list ) {
        super(list);
    }

    @Override
    public ParentViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        return new ParentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.facet_parent_item, parent, false));
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.facet_child_item, parent, false));
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder holder, int parentPosition, Model.Facet facet) {
        holder.titleView.setText(facet.getTitle());
        // A new listener on each bind captures the current holder and position, since a recycled
        // holder may now show another group.
        holder.itemView.setOnClickListener(new ParentClickListener(this, holder, parentPosition));
    }

    /**
     * An item is checked while one of the selected facets lists its key.
     */
    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int parentPosition, int childPosition, Model.FacetItem item) {
        holder.titleView.setText(item.getTitle());
        holder.countView.setText(String.valueOf(item.getCount()));
        boolean checked = false;
        // Keys are matched across all selected facets and |= keeps any hit; an empty selection
        // leaves the box unchecked, while a null list throws NullPointerException.
        for (Model.SelectedFacet selectedFacet : selectedFacets) {
            checked |= selectedFacet.itemList.contains(item.getKey());
        }
        // The old listener is removed first so that setChecked on a recycled holder does not
        // report a change for the item it showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked);
        // The new listener is bound to this item, this holder and this group position.
        holder.checkBox.setOnCheckedChangeListener(new FacetCheckedListener(this, item, holder, parentPosition));
    }

}
