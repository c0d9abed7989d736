package org.valrito.noorlib.app.components;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.bignerdranch.expandablerecyclerview.model.ExpandableWrapper;
import com.bignerdranch.expandablerecyclerview.model.Parent;

import java.util.ArrayList;

/**
 * Click handler for a parent row in FacetListAdapter; what it does depends on the holder's F flag.
 */
public final class ParentClickListener implements View.OnClickListener {
    public final FacetListAdapter.ParentViewHolder holder;
    public final int position;
    public final FacetListAdapter adapter;

    public ParentClickListener(final FacetListAdapter adapter, final FacetListAdapter.ParentViewHolder holder, final int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(final View v) {
        final ExpandableRecyclerAdapter expandableRecyclerAdapter = adapter;
        final ParentViewHolder parentViewHolder = holder;
        final int positionStart = position;
        if (parentViewHolder.F) {
            final Parent parent = (Parent) expandableRecyclerAdapter.o.get(positionStart);
            final ExpandableWrapper parentWrapper = new ExpandableWrapper<>(parent);
            // indexOf relies on the new wrapper's equals to find the stored entry. -1 means the
            // parent is not in that list, and then the click does nothing.
            final int index = expandableRecyclerAdapter.n.indexOf(parentWrapper);

            if (index != -1) {
                final ExpandableWrapper parentFromAllItems = (ExpandableWrapper) expandableRecyclerAdapter.n.get(index);
                // The F flag is cleared on the holder at the same index in every RecyclerView in
                // that list, before the call below.
                for (RecyclerView recyclerView : (ArrayList<RecyclerView>) expandableRecyclerAdapter.p) {
                    ParentViewHolder pvh = (ParentViewHolder) recyclerView.H(index);
                    if (pvh != null && pvh.F) {
                        pvh.F = false;
                    }
                }

                expandableRecyclerAdapter.x(parentFromAllItems, index);
            }
        } else {
            expandableRecyclerAdapter.u((Parent) expandableRecyclerAdapter.o.get(positionStart));
        }
    }
}
