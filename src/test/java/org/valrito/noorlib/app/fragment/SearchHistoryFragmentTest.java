/*
 * Seeds three queries of different types a few milliseconds apart, then starts the main screen on
 * the profile tab and navigates to the history. It waits for SearchHistoryFragmentWrapper and then
 * for the SearchHistoryFragment in its arc_fragment_ph to have items. It reads the first three
 * rows' texts. It then taps the first row and waits until the dashboard has run an author search,
 * checking the search view's type and query and the CreatorListFragment's results. A system
 * property switches Robolectric's spinner selection for this test, and the @After method clears
 * it.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.widget.searchview.SearchType;
import org.valrito.noorlib.service.CacheManagerNL;

/**
 * The search history screen, opened from the profile tab, lists past queries newest first and runs
 * one again on the dashboard.
 */
public class SearchHistoryFragmentTest extends AppTestCase {

    @After
    public void spinnerSelectionAsShadowed() {
        // Clearing the property keeps later tests in the same JVM on Robolectric's default spinner
        // behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void theHistoryListsQueriesNewestFirstAndATapRunsTheQueryAgain() throws InterruptedException {
        // The domain spinner lacks AUTHOR; selecting no position must work as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        CacheManagerNL.getInstance().saveSearchQuery("قلم", SearchType.CONTENT);
        // The short sleeps keep the three saves apart in time, so their newest-first order is
        // definite.
        Thread.sleep(5);
        CacheManagerNL.getInstance().saveSearchQuery("حکمت", SearchType.BOOK_TITLE);
        Thread.sleep(5);
        CacheManagerNL.getInstance().saveSearchQuery("محمد", SearchType.AUTHOR);
        MainActivity activity = DashboardSearchTest.startMain();

        // The history is reached from the profile tab, so that tab is selected before navigating
        // to the history screen.
        activity.bottomNavigation.setSelectedItemId(R.id.bottom_nav_profile);
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.search_history_fragment);
        waitFor(() -> DashboardSearchTest.navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment()
                instanceof SearchHistoryFragmentWrapper);
        Fragment wrapper = DashboardSearchTest.navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment();
        waitFor(() -> wrapper.getChildFragmentManager().findFragmentById(R.id.arc_fragment_ph) instanceof SearchHistoryFragment
                && ((SearchHistoryFragment) wrapper.getChildFragmentManager().findFragmentById(R.id.arc_fragment_ph)).items.size() > 0);
        SearchHistoryFragment history = (SearchHistoryFragment) wrapper.getChildFragmentManager().findFragmentById(R.id.arc_fragment_ph);
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = ((TextView) DashboardSearchTest.row(history.recyclerView.mRecyclerView, i).findViewById(R.id.query)).getText().toString();
        }
        // Rows come back in the reverse of the save order, each formatted with the placeholder
        // string for its own search type.
        assertEquals(activity.getString(R.string.author_search_ph, "محمد"), shown[0]);
        assertEquals(activity.getString(R.string.title_search_ph, "حکمت"), shown[1]);
        assertEquals(activity.getString(R.string.content_search_ph, "قلم"), shown[2]);

        DashboardSearchTest.row(history.recyclerView.mRecyclerView, 0).findViewById(R.id.search_history_root).performClick();
        // Advancing the main looper by half a second lets the tap's delayed work run before the
        // dashboard is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The wait needs all three conditions: the dashboard is shown, its search_pl holds the
        // author results fragment, and that fragment has items.
        waitFor(() -> DashboardSearchTest.navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment() instanceof DashboardFragment
                && DashboardSearchTest.dashboard(activity).getChildFragmentManager().findFragmentById(R.id.search_pl) instanceof CreatorListFragment
                && ((CreatorListFragment) DashboardSearchTest.dashboard(activity).getChildFragmentManager().findFragmentById(R.id.search_pl)).items.size() > 0);
        DashboardFragment dashboard = DashboardSearchTest.dashboard(activity);
        assertEquals(SearchType.AUTHOR, dashboard.searchView.getSearchType());
        assertEquals("محمد", dashboard.searchView.getQuery().toString());
        // Two authors match the replayed query.
        assertEquals(2, ((CreatorListFragment) dashboard.getChildFragmentManager().findFragmentById(R.id.search_pl)).items.size());
    }
}
