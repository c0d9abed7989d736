/*
 * Click handler for three dashboard entries, chosen by action code. Actions 0 and 1 each build a
 * library-list or last-visited fragment with empty arguments. They then navigate the activity's
 * nav host to an arc-fragment destination that carries the fragment and a localized title. Any
 * other action opens the facet dialog with copies of the dashboard's available and selected
 * facets. A DashboardFacetListener is wired to the dialog so that a selection starts a new search.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.util.ArrayList;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.components.dialog.FacetDialog;
import org.valrito.noorlib.app.fragment.DashboardFragment;
import org.valrito.noorlib.app.fragment.DashboardFragmentDirections;
import org.valrito.noorlib.app.fragment.LastVisitedFragment;
import org.valrito.noorlib.app.fragment.LibraryListFragment;

public final class DashboardNavigationListener implements View.OnClickListener {

    public final int action;
    public final DashboardFragment fragment;

    public DashboardNavigationListener(DashboardFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // The controller is found from the nav_host_fragment view in the fragment's
                // activity, so the fragment must be attached to an activity when the click
                // arrives.
                final NavController divisionsNavController = Navigation.findNavController(fragment.getActivity(), R.id.nav_host_fragment);
                String libListTitle = fragment.getString(R.string.lib_list);
                Bundle libListArguments = new Bundle();
                LibraryListFragment libraryListFragment = new LibraryListFragment();
                libraryListFragment.setArguments(libListArguments);
                divisionsNavController.navigate(new DashboardFragmentDirections.ArcFragmentDestination(
                        libListTitle, libraryListFragment));
                break;
            case 1:
                final NavController lastVisitedController = Navigation.findNavController(fragment.getActivity(), R.id.nav_host_fragment);
                String lastVisitedTitle = fragment.getString(R.string.last_visited);
                Bundle lastVisitedArguments = new Bundle();
                LastVisitedFragment lastVisitedFragment = new LastVisitedFragment();
                lastVisitedFragment.setArguments(lastVisitedArguments);
                lastVisitedController.navigate(new DashboardFragmentDirections.ArcFragmentDestination(
                        lastVisitedTitle, lastVisitedFragment));
                break;
            default:
                // Both lists are copied into new ArrayLists, so the dialog's arguments do not
                // share the fragment's list objects. Their elements must be Parcelable to be put
                // in the bundle.
                ArrayList facets = new ArrayList<>(fragment.facets);
                ArrayList selectedFacets = new ArrayList<>(fragment.selectedFacets);
                FacetDialog facetDialog = new FacetDialog();
                Bundle arguments = new Bundle();
                arguments.putParcelableArrayList("facets", facets);
                arguments.putParcelableArrayList("selected_facets", selectedFacets);
                facetDialog.setArguments(arguments);
                // The listener is set as a field rather than passed through the arguments bundle.
                facetDialog.listener = new DashboardFacetListener(fragment);
                facetDialog.show(fragment.getChildFragmentManager(), "facets");
                break;
        }
    }
}
