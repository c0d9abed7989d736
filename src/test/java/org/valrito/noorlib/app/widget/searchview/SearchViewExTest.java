/*
 * Saves one query for each of two search types, opens the main screen, presses the domain button
 * on the dashboard's search box and types a shared prefix, then checks the two suggestion rows:
 * the query saved under SearchType.BOOK_TITLE first, then a server completion, while the query
 * saved under SearchType.CONTENT is not offered.
 */
package org.valrito.noorlib.app.widget.searchview;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.fragment.DashboardFragment;
import org.valrito.noorlib.app.fragment.DashboardSearchTest;
import org.valrito.noorlib.service.CacheManagerNL;

/** The dashboard's search box suggests the domain's past queries and the server's completions. */
public class SearchViewExTest extends AppTestCase {

    @Test
    public void aTypedQueryIsSuggestedFromHistoryAndFromTheServer() {
        CacheManagerNL.getInstance().saveSearchQuery("حکمت عملی", SearchType.BOOK_TITLE);
        CacheManagerNL.getInstance().saveSearchQuery("حکمت نظری", SearchType.CONTENT);
        MainActivity activity = DashboardSearchTest.startMain();
        DashboardFragment dashboard = DashboardSearchTest.dashboard(activity);
        SearchViewEx searchView = dashboard.searchView;
        searchView.findViewById(R.id.domain_title_btn).performClick();
        searchView.getSearchEditText().requestFocus();

        searchView.getSearchEditText().setText("حکمت");
        RecyclerView suggestions = searchView.findViewById(R.id.search_recyclerView);
        // Suggestions arrive only after filtering, so the test polls until the adapter holds two
        // items and the RecyclerView has laid out two child views.
        waitFor(() -> searchView.getAdapter().getItemCount() == 2 && suggestions.getChildCount() == 2);

        assertEquals(android.view.View.VISIBLE, searchView.suggestionCard.getVisibility());
        assertEquals("حکمت عملی", ((TextView) DashboardSearchTest.row(suggestions, 0)).getText().toString());
        assertEquals("گلچینی از حکمت‌ها", ((TextView) DashboardSearchTest.row(suggestions, 1)).getText().toString());
    }
}
