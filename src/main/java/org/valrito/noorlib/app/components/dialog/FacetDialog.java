/*
 * Lets the user pick facet values from an expandable list and hands the chosen set back through
 * FacetSelectedListener. onCreate reads the "facets" and "selected_facets" parcelable lists from
 * the arguments. onCreateView builds a FacetListAdapter over the facets, seeded with a copy of the
 * selected ones, which FacetCheckedListener edits as boxes change. Accept passes
 * adapter.selectedFacets to the listener, if one is set, and dismisses. Close dismisses without
 * reporting.
 */
package org.valrito.noorlib.app.components.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.components.FacetListAdapter;
import org.valrito.noorlib.app.net.Model;
import org.valrito.noorlib.app.widget.recyclerview.DividerItemDecorationEx;

public class FacetDialog extends DialogFragment {

    public static final int DEFAULT_INT = 0;

    public ArrayList<Model.Facet> facets;
    /**
     * The adapter gets its own list holding these entries, so adding or removing selections leaves
     * this list unchanged.
     */
    public ArrayList<Model.SelectedFacet> selectedFacets;
    public FacetListAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Set by the caller before accept is pressed. When it is null, accept only dismisses the
     * dialog.
     */
    public FacetSelectedListener listener;

    public FacetDialog() {

    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.facets = arguments.getParcelableArrayList("facets");
            this.selectedFacets = arguments.getParcelableArrayList("selected_facets");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.facet_dialog, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        adapter = new FacetListAdapter(facets);
        adapter.selectedFacets = new ArrayList<>();
        // Both argument lists must be present, because addAll throws on a null selectedFacets.
        adapter.selectedFacets.addAll(selectedFacets);
        recyclerView = root.findViewById(R.id.facet_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        DividerItemDecorationEx dividerItemDecoration = new DividerItemDecorationEx(getActivity());
        dividerItemDecoration.setDivider(ContextCompat.getDrawable(getActivity(), R.drawable.horizontal_divider_dark));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // With a single facet, expand it once the list has been laid out
        if (!recyclerView.isComputingLayout() && adapter.getParentList().size() == 1) {
            // The delay of 1000 ms, posted on a Handler for the current thread, runs the expand
            // after the RecyclerView has had time to bind its rows.
            new Handler().postDelayed(() -> adapter.expandParent(adapter.getParentList().get(0)), 1000L);
        }

        root.findViewById(R.id.accept_facet).setOnClickListener(v -> {
            if (listener != null) {
                listener.onFacetsSelected(adapter.selectedFacets);
            }
            dismiss();
        });
        root.findViewById(R.id.close_facet).setOnClickListener(v -> dismiss());

        return root;
    }

    public interface FacetSelectedListener {
        /**
         * Receives the adapter's live, raw-typed list of Model.SelectedFacet entries, not a copy.
         */
        void onFacetsSelected(ArrayList selectedFacets);
    }

}
