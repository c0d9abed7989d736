/*
 * Walks the author tab end to end on a main screen started through DashboardSearchTest.startMain.
 * Submitting the search box, applying a facet and tapping a creator row each replace the child
 * fragment in search_pl, and shown reads whichever fragment sits there now. Each step waits on the
 * new fragment's identity and item count, because lists arrive from the server asynchronously. A
 * stale fragment could otherwise pass the check.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.components.dialog.FacetDialog;

/**
 * The author tab: a search lists the matching creators, a century facet narrows them and a tap on
 * one lists that creator's books.
 */
public class AuthorFragmentTest extends AppTestCase {

    @Test
    public void anAuthorSearchListsCreatorsACenturyNarrowsThemAndATapListsTheCreatorsBooks() {
        MainActivity activity = DashboardSearchTest.startMain();
        activity.bottomNavigation.setSelectedItemId(R.id.bottom_nav_author);
        // Selecting the bottom navigation item navigates asynchronously, so wait until the nav
        // host's primary fragment is an AuthorFragment.
        waitFor(() -> DashboardSearchTest.navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment() instanceof AuthorFragment);
        AuthorFragment author = (AuthorFragment) DashboardSearchTest.navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment();
        // searchView is only assigned once the fragment's view has been created.
        waitFor(() -> author.searchView != null);

        // The inner EditText of the SearchView, found by its appcompat id. The IME search action
        // submits the typed query.
        EditText box = author.searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        box.setText("محمد");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Requires a creator list for this exact query with items, so an earlier or still-empty
        // list can't satisfy it.
        waitFor(() -> shown(author) instanceof CreatorListFragment && "محمد".equals(((CreatorListFragment) shown(author)).query)
                && ((CreatorListFragment) shown(author)).items.size() > 0);
        CreatorListFragment creators = (CreatorListFragment) shown(author);
        // Exactly two creators on the server match the query.
        assertEquals(2, creators.items.size());

        // The facet button becomes visible only some time after the results, so it is awaited
        // before the click.
        waitFor(() -> author.facetFab.getVisibility() == View.VISIBLE);
        author.facetFab.performClick();
        waitFor(() -> author.getChildFragmentManager().findFragmentByTag("facets") != null);
        FacetDialog dialog = (FacetDialog) author.getChildFragmentManager().findFragmentByTag("facets");
        waitFor(() -> dialog.recyclerView != null && dialog.recyclerView.getChildCount() > 0);
        // Tapping row 0 makes row 1 appear, and the test waits for that row's view holder before
        // reading it.
        DashboardSearchTest.row(dialog.recyclerView, 0).performClick();
        waitFor(() -> dialog.recyclerView.findViewHolderForAdapterPosition(1) != null);
        View century = DashboardSearchTest.row(dialog.recyclerView, 1);
        assertEquals("قرن 15", ((TextView) century.findViewById(R.id.facet_item_title)).getText().toString());
        // Tapping the title selects the century; accept then applies it.
        century.findViewById(R.id.facet_item_title).performClick();
        dialog.getView().findViewById(R.id.accept_facet).performClick();
        // Comparing identity tells the filtered list from the earlier one that it replaces.
        waitFor(() -> shown(author) != creators && ((CreatorListFragment) shown(author)).items.size() > 0);
        CreatorListFragment filtered = (CreatorListFragment) shown(author);
        assertEquals(1, filtered.items.size());
        View creator = DashboardSearchTest.row(filtered.recyclerView.mRecyclerView, 0);
        assertEquals("محمد رضایی", ((TextView) creator.findViewById(R.id.full_name)).getText().toString());

        // Tapping the row's root opens that creator's books, keyed by author id 12, with one book.
        creator.findViewById(R.id.creator_item_root).performClick();
        waitFor(() -> shown(author) instanceof CreatorBookListFragment && ((CreatorBookListFragment) shown(author)).items.size() > 0);
        CreatorBookListFragment books = (CreatorBookListFragment) shown(author);
        assertEquals(12, books.authorId);
        assertEquals(1, books.items.size());
        assertEquals("سیری در تاریخ کتابت", books.items.get(0).getTitle());
    }

    private static Fragment shown(AuthorFragment author) {
        return author.getChildFragmentManager().findFragmentById(R.id.search_pl);
    }
}
