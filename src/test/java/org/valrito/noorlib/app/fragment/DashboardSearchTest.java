/*
 * Robolectric tests that drive the dashboard's search box inside MainActivity and check what each
 * search puts on screen. Each test starts the activity, takes the dashboard as the nav host's
 * current destination, and types a query with a domain button and the keyboard's search key.
 * Results come back asynchronously, so every check waits with waitFor before it asserts. The paths
 * covered are: content groups and facets that replace the search fragment, a hit opening
 * PageActivity, per-book hits, paged title results against the test server's data, "more" on a
 * group, and the empty result. The row and startedPage helpers are also used by other test
 * classes.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.components.dialog.FacetDialog;
import org.valrito.noorlib.app.fragment.search.NewSearchFragment;
import org.valrito.noorlib.app.net.inputmodel.SearchItemListInputModel;
import org.valrito.noorlib.app.widget.searchview.SearchType;
import org.valrito.noorlib.app.widget.searchview.SearchViewEx;

/** The dashboard's search box: content search with its groups and facets, title search, "more". */
public class DashboardSearchTest extends AppTestCase {

    public static MainActivity startMain() {
        // setup() moves the activity through create, start and resume, so its nav host and first
        // destination exist before any helper looks for them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static NavHostFragment navHost(MainActivity activity) {
        // This is null if nothing is in R.id.nav_host_fragment, and a ClassCastException if
        // another fragment type is there.
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    public static DashboardFragment dashboard(MainActivity activity) {
        // The primary navigation fragment is whichever destination is current, so the cast holds
        // only while the dashboard is shown, as it is right after startMain.
        return (DashboardFragment) navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Picks the domain on the bar, types the query and presses the keyboard's search key. */
    static void search(SearchViewEx searchView, int domainButton, String query) {
        // The domain is chosen before the editor action, so the search that the action starts runs
        // in that domain.
        searchView.findViewById(domainButton).performClick();
        searchView.getSearchEditText().requestFocus();
        searchView.getSearchEditText().setText(query);
        // The text is already in the field when the action fires, so the search runs on this query
        // rather than on an empty field.
        searchView.getSearchEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    public static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws unless the caller first waited for the holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The next PageActivity the app started (the start-up update offer may come first). */
    static Intent startedPage(MainActivity activity) {
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && !next.getComponent().getClassName().equals(PageActivity.class.getName())) {
                shadowOf(activity).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<SearchItemListInputModel> bookGroups(DashboardFragment dashboard) {
        List<SearchItemListInputModel> books = new ArrayList<>();
        // Order is kept, and only groups typed exactly "book" pass, so groups such as
        // "special-books" are left out.
        for (SearchItemListInputModel group : dashboard.searchFragment.items) {
            if (group.getType().equals("book")) {
                books.add(group);
            }
        }
        return books;
    }

    @Test
    public void contentSearchShowsGroupsOpensAHitAndAFacetNarrowsTheGroups() throws Exception {
        MainActivity activity = startMain();
        DashboardFragment dashboard = dashboard(activity);
        search(dashboard.searchView, R.id.domain_text_btn, "قلم");
        // All three conditions are needed: the search fragment appears only after the query, its
        // items fill in only when the response arrives, and the facet button shows only after
        // results.
        waitFor(() -> dashboard.searchFragment != null && dashboard.searchFragment.items.size() > 0
                && dashboard.facetFab.getVisibility() == View.VISIBLE);
        assertEquals("special-books", dashboard.searchFragment.items.get(0).getType());
        List<SearchItemListInputModel> before = bookGroups(dashboard);
        // With this data, "قلم" yields three book groups; the later facet check compares against
        // this count.
        assertEquals(3, before.size());

        // The adapter position is found in the full item list because other group types come
        // before the book groups.
        int position = dashboard.searchFragment.items.indexOf(before.get(0));
        // Rows bound again show each book group once.
        dashboard.searchFragment.adapter.notifyDataSetChanged();
        // Rebinding happens on the next layout pass, so the test waits until the holder at that
        // position exists.
        waitFor(() -> dashboard.searchFragment.recyclerView.mRecyclerView.findViewHolderForAdapterPosition(position) != null);
        RecyclerView hits = row(dashboard.searchFragment.recyclerView.mRecyclerView, position).findViewById(R.id.rvHorizontal);
        assertEquals(1, hits.getAdapter().getItemCount());
        row(hits, 0).performClick();
        Intent page = startedPage(activity);
        // The group's book id is a String, so it is parsed before comparing with the int "bid"
        // extra. "pn" must be the page of the group's first snippet, and "and" carries the query.
        assertEquals(Integer.parseInt(before.get(0).getBookId()), page.getIntExtra("bid", 0));
        assertEquals(before.get(0).getSnippetList().get(0).getPageNumber(), page.getIntExtra("pn", 0));
        assertEquals("قلم", page.getStringExtra("and"));
        // A hit with its snippets can be passed on as a Serializable.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(before.get(0));

        NewSearchFragment unfiltered = dashboard.searchFragment;
        dashboard.facetFab.performClick();
        // The facet button's click commits the dialog under the tag "facets" asynchronously, so
        // the lookup waits.
        waitFor(() -> dashboard.getChildFragmentManager().findFragmentByTag("facets") != null);
        FacetDialog dialog = (FacetDialog) dashboard.getChildFragmentManager().findFragmentByTag("facets");
        waitFor(() -> dialog.recyclerView != null && dialog.recyclerView.getChildCount() > 0);
        // Row 2 of the dialog is the language facet, as its title check shows. Clicking it expands
        // the facet, so its first value appears at row 3 only after a rebind, which the next wait
        // covers.
        View language = row(dialog.recyclerView, 2);
        assertEquals("زبان", ((TextView) language.findViewById(R.id.facet_item_title)).getText().toString());
        language.performClick();
        waitFor(() -> dialog.recyclerView.findViewHolderForAdapterPosition(3) != null);
        View facetItem = row(dialog.recyclerView, 3);
        int count = Integer.parseInt(((TextView) facetItem.findViewById(R.id.facet_item_count)).getText().toString());
        facetItem.findViewById(R.id.facet_item_title).performClick();
        dialog.getView().findViewById(R.id.accept_facet).performClick();
        waitFor(() -> dashboard.searchFragment != unfiltered && dashboard.searchFragment.items.size() > 0);

        assertEquals(1, dashboard.selectedFacets.size());
        // The count must be below 3, so the filter really narrows the list instead of matching
        // every group.
        assertTrue(count < before.size());
        assertEquals(count, bookGroups(dashboard).size());
        // The next page asks for the chosen language alone.
        dashboard.searchFragment.loadPage(2);
        // languageIds is read after loadPage(2) and must equal the key of the one chosen facet.
        assertEquals(dashboard.selectedFacets.get(0).key, dashboard.searchFragment.languageIds);
    }

    /** Hits per book, as a "book-page" group's more lists them, then one book's hits at a time. */
    @Test
    public void hitsPerBookShowTheirCountAndNextPastTheLastBookShowsItAgain() {
        MainActivity activity = startMain();
        DashboardFragment dashboard = dashboard(activity);
        // The query goes in both the fragment's "and" argument and the directions. The test then
        // reads the fields of the same instance it handed to navigation.
        ContentSearchFragment content = new ContentSearchFragment();
        Bundle args = new Bundle();
        args.putString("and", "قلم");
        content.setArguments(args);
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(new DashboardFragmentDirections.ArcFragmentDestination("قلم", content));
        // This waits for three books and a laid-out first row, so the cast and bind below have a
        // real row to act on.
        waitFor(() -> content.items.size() == 3 && content.recyclerView.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, content.items.get(0).getSnippetList().size());
        // The first book has three hits and the third fewer, giving the two cases the count line
        // depends on.
        assertTrue(content.items.get(2).getSnippetList().size() < 3);

        // A row bound to a book with fewer hits, then to one with three, shows the count line.
        ContentSearchFragment.ContentItemView bookRow = (ContentSearchFragment.ContentItemView) row(content.recyclerView.mRecyclerView, 0);
        // The same row is bound first to a short book and then to a full one. This checks that a
        // reused row turns moreView back on, rather than keeping the state of the earlier bind.
        bookRow.bind(0, content.items.get(2));
        bookRow.bind(0, content.items.get(0));
        assertEquals(View.VISIBLE, bookRow.moreView.getVisibility());

        // Back returns to the dashboard; waiting for it to resume lets onSearchRequested act on a
        // dashboard that is shown again.
        activity.onBackPressed();
        waitFor(() -> dashboard.isResumed());
        // A new ArrayList of the content items is passed, and the result must appear as
        // AllBookContentMatch in R.id.search_pl.
        dashboard.onSearchRequested("قلم", 2, new ArrayList<>(content.items), null);
        waitFor(() -> dashboard.getChildFragmentManager().findFragmentById(R.id.search_pl) instanceof AllBookContentMatch);
        View match = dashboard.getChildFragmentManager().findFragmentById(R.id.search_pl).requireView();
        match.findViewById(R.id.next).performClick();
        // Next past the last book loads again, so the title is checked only after the loading view
        // is gone.
        waitFor(() -> match.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, match.findViewById(R.id.item_title_layout).getVisibility());
    }

    @Test
    public void choosingTheTitleDomainOnTheSpinnerSearchesTitlesAndATapOpensTheBook() {
        MainActivity activity = startMain();
        DashboardFragment dashboard = dashboard(activity);
        search(dashboard.searchView, R.id.domain_text_btn, "حکمت");
        waitFor(() -> dashboard.searchFragment != null && dashboard.searchFragment.items.size() > 0);
        // The domain spinner is checked only after content results exist, since the test relies on
        // it being shown at that point.
        assertTrue(dashboard.searchView.domainSpinner.isShown());

        // Selecting BOOK_TITLE by its adapter position switches R.id.search_pl to a title
        // fragment, and the wait also needs that fragment's first results.
        dashboard.searchView.domainSpinner.setSelection(dashboard.searchView.domainAdapter.getPosition(SearchType.BOOK_TITLE));
        waitFor(() -> dashboard.getChildFragmentManager().findFragmentById(R.id.search_pl) instanceof BookSearchTitleFragment
                && ((BookSearchTitleFragment) dashboard.getChildFragmentManager().findFragmentById(R.id.search_pl)).items.size() > 0);
        BookSearchTitleFragment titles = (BookSearchTitleFragment) dashboard.getChildFragmentManager().findFragmentById(R.id.search_pl);
        assertEquals(1, titles.items.size());
        View book = row(titles.recyclerView.mRecyclerView, 0);
        assertEquals("گلچینی از حکمت‌ها", ((TextView) book.findViewById(R.id.book_title)).getText().toString());

        book.findViewById(R.id.search_cell_root).performClick();
        // A tap on the row's search_cell_root must start PageActivity for book 102, the book whose
        // title matched.
        assertEquals(102, startedPage(activity).getIntExtra("bid", 0));
    }

    /** "حکمت" matches one title of the data and the 20 added ones: a full page of 20, then a last page of 1. */
    @Test
    public void scrollingToTheEndOfAFullPageOfTitlesAddsTheShortLastPage() {
        // The 20 added titles all contain "حکمت". The returned Runnable removes them, and the
        // finally block runs it even when an assertion fails, so other tests see the unchanged
        // data.
        Runnable removeAdded = server.addBooks(Collections.nCopies(20, "حکمت نو").toArray(new String[0]));
        try {
            MainActivity activity = startMain();
            DashboardFragment dashboard = dashboard(activity);
            // This searches in the title domain directly with its button, rather than through the
            // spinner as the previous test does.
            search(dashboard.searchView, R.id.domain_title_btn, "حکمت");
            waitFor(() -> dashboard.getChildFragmentManager().findFragmentById(R.id.search_pl) instanceof BookSearchTitleFragment
                    && ((BookSearchTitleFragment) dashboard.getChildFragmentManager().findFragmentById(R.id.search_pl)).items.size() == 20);
            BookSearchTitleFragment titles = (BookSearchTitleFragment) dashboard.getChildFragmentManager().findFragmentById(R.id.search_pl);
            RecyclerView list = titles.recyclerView.mRecyclerView;

            // Position 20 is past the last loaded row (0 to 19). Reaching it must fetch page two,
            // which holds only the one remaining title, so the total becomes 21.
            list.scrollToPosition(20);
            waitFor(() -> titles.items.size() == 21 && list.findViewHolderForAdapterPosition(20) != null);
            // The adapter count must equal the item count, 21, once the short last page is in.
            assertEquals(21, titles.adapter.getItemCount());
            assertEquals("حکمت نو", ((TextView) row(list, 20).findViewById(R.id.book_title)).getText().toString());
        } finally {
            removeAdded.run();
        }
    }

    @Test
    public void moreOnTheBooksGroupListsEveryMatchingTitle() {
        MainActivity activity = startMain();
        DashboardFragment dashboard = dashboard(activity);
        search(dashboard.searchView, R.id.domain_text_btn, "قلم");
        waitFor(() -> dashboard.searchFragment != null && dashboard.searchFragment.items.size() > 0);

        // Row 0's more button must navigate to an ArcAppBarFragment whose content fragment lists
        // titles for the same query.
        row(dashboard.searchFragment.recyclerView.mRecyclerView, 0).findViewById(R.id.btnMore).performClick();
        waitFor(() -> navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment() instanceof ArcAppBarFragment);
        ArcAppBarFragment arc = (ArcAppBarFragment) navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment();
        BookSearchTitleFragment titles = (BookSearchTitleFragment) arc.contentFragment;
        waitFor(() -> titles.items.size() > 0);
        // The first listed title is book 103, and the query "قلم" is kept on the fragment.
        assertEquals(103, titles.items.get(0).getBookId());
        assertEquals("قلم", titles.query);
    }

    @Test
    public void aContentSearchWithNoMatchShowsTheEmptyView() {
        MainActivity activity = startMain();
        DashboardFragment dashboard = dashboard(activity);
        search(dashboard.searchView, R.id.domain_text_btn, "ناپیداواژه");
        // The empty view is created with the result list, so each link in this chain is checked
        // for null before the assertions read it.
        waitFor(() -> dashboard.searchFragment != null && dashboard.searchFragment.recyclerView != null
                && dashboard.searchFragment.recyclerView.mEmptyView != null);

        assertEquals(View.VISIBLE, dashboard.searchFragment.recyclerView.mEmptyView.getVisibility());
        assertEquals(0, dashboard.searchFragment.items.size());
        // With no results, the facet button must not be visible.
        assertTrue(dashboard.facetFab.getVisibility() != View.VISIBLE);
    }
}
