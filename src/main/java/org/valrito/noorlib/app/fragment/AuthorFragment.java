/*
 * Runs an author search screen: a search view whose submitted text, if longer than two characters,
 * replaces the child area with a CreatorListFragment built from the query and the selected facets.
 * The listed fragments call back into it to open an author's books on the back stack and to report
 * facets, which decide whether the facet button is shown. Search history events from EventBus
 * re-run a search with the event's query and type, so the fragment registers in onCreate and
 * unregisters in onDestroy. Arguments may preset the query, the facets and a book list fragment to
 * show at once.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import app.listeners.MultiFragmentClickListener;

import org.valrito.coach_mark.CoachMarkItem;
import org.valrito.coach_mark.NoorCoachMark;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.net.Model;
import org.valrito.noorlib.app.net.SearchEvent;
import org.valrito.noorlib.app.widget.Toast.SmartToast;
import org.valrito.noorlib.app.widget.searchview.SearchType;
import org.valrito.noorlib.service.CacheManagerNL;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthorFragment extends Fragment implements CreatorListFragment.CreatorListListener {

    public static final int DEFAULT_FLAG = 0;
    /**
     * Initial query from the arguments; search does not change it, so clearing the search box
     * brings back the list for this value.
     */
    public String query;
    public CreatorBookListFragment bookListFragment;
    /**
     * Replaced by the arguments' list in onCreate whenever arguments exist, and then null if the
     * bundle has no "facets" entry.
     */
    public List<Model.SelectedFacet> selectedFacets = new ArrayList<>();
    public FloatingActionButton facetFab;
    public List<Model.Facet> facets = new ArrayList<>();
    public SearchView searchView;
    public View rootView;



    /**
     * Queries of three or more characters (length > 2) go ahead: "abc" searches, while "ab" or
     * null only shows a toast.
     */
    public void search(final String query, final SearchType type) {
        if (query != null && query.length() > 2) {

            // Uses the root view's window token, so rootView must already be inflated by
            // onCreateView.
            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            // The facet button stays hidden until the new list reports facets through
            // onFacetLoaded.
            facetFab.hide();

            CacheManagerNL.getInstance().saveSearchQuery(query, type);
            CreatorListFragment fragment = CreatorListFragment.newInstance(query, selectedFacets);
            // Set before commit so callbacks from the new list come to this fragment.
            fragment.listener = this;
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.search_pl, fragment, "");
            transaction.commit();
        } else {
            SmartToast.makeText(requireContext(), getString(R.string.search_length)).show();

        }
    }

    @Override
    public void showAuthorBooks(CreatorBookListFragment fragment) {
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.addToBackStack("authorBooks");
        transaction.add(R.id.search_pl, fragment, "");
        transaction.commit();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            query = getArguments().getString("query");
            selectedFacets = (List<Model.SelectedFacet>) getArguments().getSerializable("facets");
            bookListFragment = (CreatorBookListFragment) getArguments().getSerializable("fragment");
        }
        // Paired with the unregister call in onDestroy. Search history events are delivered here on the
        // main thread.
        EventBus.getDefault().register(this);

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_author, container, false);
        // The default list for the preset query is committed first; a preset book list fragment is
        // then swapped in over it below.
        CreatorListFragment fragment = CreatorListFragment.newInstance(query, selectedFacets);
        fragment.listener = this;
        View fragmentView = fragment.getView();
        if (fragmentView != null) {
            fragmentView.setBackgroundResource(android.R.color.transparent);
        }


        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.search_pl, fragment, "");
        transaction.commit();

        facetFab = rootView.findViewById(R.id.facet_fab);

        facetFab.setOnClickListener(new ItemClickListener(AuthorFragment.this, 3, fragment));


        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new MultiFragmentClickListener(2, AuthorFragment.this));

        // When the arguments carried a book list fragment, it replaces the default list so that
        // view opens directly.
        if (bookListFragment != null) {
            final FragmentTransaction transaction2 = getChildFragmentManager().beginTransaction();
            transaction2.replace(R.id.search_pl, bookListFragment, "");
            transaction2.commit();
        }

        AppBarLayout appBarLayout = rootView.findViewById(R.id.app_bar);
        FrameLayout searchPageholder = rootView.findViewById(R.id.search_pl);
        searchView = rootView.findViewById(R.id.search_view);
        // Keeps the search view expanded rather than collapsed to an icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query, SearchType.AUTHOR);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box restores a list for the preset query, not an empty one;
                // returning false leaves the default handling in place.
                if (newText == null || newText.length() == 0) {
                    CreatorListFragment fragment = CreatorListFragment.newInstance(query, selectedFacets);
                    fragment.listener = AuthorFragment.this;
                    View fragmentView = fragment.getView();
                    if (fragmentView != null) {
                        fragmentView.setBackgroundResource(android.R.color.transparent);
                    }
                    final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.search_pl, fragment, "");
                    transaction.commit();
                }
                return false;
            }
        });
        // Submitting the preset query fires onQueryTextSubmit and so search, which shows the
        // length toast if it has fewer than three characters.
        if (query != null)
            searchView.setQuery(query, true);


        searchView.clearFocus();
        return rootView;
    }

    @Override
    public void onFacetLoaded(List<Model.Facet> facets) {
        // Only the first non-null list is kept; later reports do not replace it.
        if (facets != null && this.facets.isEmpty()) {
            this.facets = facets;
        }

        // The button and its coach mark appear only when the first facet group has at least one
        // item; any other report hides the button.
        if (facets != null && facets.size() > 0 && facets.get(0).getItemList().size() > 0) {
            facetFab.show();
            NoorCoachMark coachMark = new NoorCoachMark(requireActivity(), getActivity().getWindow().getDecorView().findViewById(R.id.main_root), NoorCoachMark.Type.SHOW_ALL);
            coachMark.addItem(facetFab, new CoachMarkItem(4, NoorlibApp.appContext, NoorlibApp.appContext.getString(R.string.coachmark_4)));
            coachMark.showWithDelay();
        } else {
            facetFab.hide();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchHistory(SearchEvent searchEvent) {
        // Events arriving while isAdded() is false are ignored.
        if (isAdded()) {
            // Sets the text without submitting, since search is called directly with the event's
            // own type rather than the author type used on submit.
            searchView.setQuery(searchEvent.query, false);
            search(searchEvent.query, searchEvent.searchType);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
