/*
 * Feeds dashboard facet and domain changes back into a new search on the dashboard fragment. A
 * facet selection stores the new list and then re-runs the current query with the current search
 * type. A domain change re-runs the query with the new domain, but only while the fragment is in
 * search mode.
 */
package app.listeners;

import java.util.ArrayList;

import org.valrito.noorlib.app.components.dialog.FacetDialog;
import org.valrito.noorlib.app.fragment.DashboardFragment;
import org.valrito.noorlib.app.widget.customview.LibraryListView;
import org.valrito.noorlib.app.widget.searchview.SearchType;
import org.valrito.noorlib.app.widget.searchview.SearchViewEx;

public final class DashboardFacetListener implements SearchViewEx.OnDomainChangeListener, LibraryListView.LibListRecyclerAdapter.LibListListener,
        FacetDialog.FacetSelectedListener {

    public final DashboardFragment fragment;

    public DashboardFacetListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFacetsSelected(ArrayList selectedFacets) {
        // The selection is stored first so the search that follows reads the new facets.
        fragment.selectedFacets = selectedFacets;
        fragment.search(fragment.searchView.getQuery().toString(), fragment.searchView.getSearchType());
    }

    /**
     * While results are shown, the current query is searched again in the new domain.
     */
    @Override
    public final void onDomainChanged(Object domain) {
        if (fragment.searchMode) {
            fragment.search(fragment.searchView.getQuery().toString(), (SearchType) domain);
        }
    }
}
