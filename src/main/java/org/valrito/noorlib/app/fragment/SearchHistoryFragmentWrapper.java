/*
 * Hosts the search history list under its own toolbar. onCreateView inflates the wrapper layout
 * and titles the toolbar with the last-search string. It makes the toolbar the activity's support
 * action bar, so the host must be an AppCompatActivity, then enables the up and home buttons.
 * Last, it places a new SearchHistoryFragment in the child container.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.noorlib.R;

public class SearchHistoryFragmentWrapper extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_history_wrapper, container, false);
        Toolbar actionBar = view.findViewById(R.id.arc_toolbar);

        actionBar.setTitle(getString(R.string.last_search));

        ((AppCompatActivity) getActivity()).setSupportActionBar(actionBar);

        // Both display flags are set only if the action bar was actually installed.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The child manager ties the list to this fragment's lifecycle. replace, unlike add,
        // leaves one list in the container even when the view is created again.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Bundle args = new Bundle();

        Fragment fragment = new SearchHistoryFragment();
        fragment.setArguments(args);
        transaction.replace(R.id.arc_fragment_ph, fragment, "");
        transaction.commit();

        return view;
    }
}
