/*
 * Navigates from the history screen through the activity's nav_host_fragment controller to one of
 * three places picked by mode. Mode 0 goes to the search-history destination, mode 1 to a
 * last-visited page, and any other value to a download-history page. Mode 1 and the default branch
 * each build a fresh fragment with an empty argument Bundle and pass it, with a title, inside an
 * ArcFragmentDestination action.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.fragment.DownloadHistorySmartFragment;
import org.valrito.noorlib.app.fragment.HistoryFragment;
import org.valrito.noorlib.app.fragment.HistoryFragmentDirections;
import org.valrito.noorlib.app.fragment.LastVisitedFragment;

public final class HistoryNavClickListener implements View.OnClickListener {
    public final int mode;
    public final HistoryFragment fragment;

    public HistoryNavClickListener(HistoryFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                Fragment fragment = this.fragment;
                int i = HistoryFragment.initialValue;
                // Navigation happens only when isAdded() returns true; otherwise the click is dropped
                // without feedback.
                if (fragment.isAdded()) {
                    // Navigates by destination id, passing null for both the arguments and the
                    // navigation options.
                    Navigation.findNavController(fragment.getActivity(), R.id.nav_host_fragment).navigate(R.id.search_history_fragment, null, null);
                }
                return;
            }
            case 1: {
                Fragment fragment = this.fragment;
                int i = HistoryFragment.initialValue;
                NavController controller = Navigation.findNavController(fragment.getActivity(), R.id.nav_host_fragment);
                // The title string is resolved here at click time and travels, together with the
                // new fragment instance, inside the directions object.
                String title = fragment.getString(R.string.last_visited);
                int j = LastVisitedFragment.initialValue;
                Bundle bundle = new Bundle();
                LastVisitedFragment lastVisitedFragment = new LastVisitedFragment();
                // Setting an empty Bundle means getArguments() on the new fragment returns that
                // Bundle instead of null.
                lastVisitedFragment.setArguments(bundle);
                controller.navigate(new HistoryFragmentDirections.ArcFragmentDestination(title, lastVisitedFragment));
                return;
            }
            default: {
                Fragment fragment = this.fragment;
                int i = HistoryFragment.initialValue;
                NavController controller = Navigation.findNavController(fragment.getActivity(), R.id.nav_host_fragment);
                // Here the title is read through getActivity() rather than through the fragment itself,
                // unlike mode 1.
                String title = fragment.getActivity().getString(R.string.download_history);
                int j = DownloadHistorySmartFragment.initialValue;
                Bundle bundle = new Bundle();
                DownloadHistorySmartFragment downloadHistoryFragment = new DownloadHistorySmartFragment();
                downloadHistoryFragment.setArguments(bundle);
                // Uses the same directions class as mode 1; only the title and the fragment
                // instance differ.
                controller.navigate(new HistoryFragmentDirections.ArcFragmentDestination(title, downloadHistoryFragment));
            }
        }
    }
}
