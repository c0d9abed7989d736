/*
 * A Robolectric test of the history tab on the profile screen. openHistoryTab taps the profile
 * item, selects tab 0 and waits until a HistoryFragment child is shown, then returns it. The test
 * first creates a reader on book 102 so that book appears under recent books, then opens search
 * history, all visited books and download history in turn. It goes back after each one and fetches
 * the tab again instead of reusing the first reference.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertTrue;
import static org.valrito.noorlib.app.fragment.subject.SubjectDevelopFragmentTest.rows;
import static org.valrito.noorlib.app.fragment.subject.SubjectDevelopFragmentTest.shown;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;

public class HistoryFragmentTest extends AppTestCase {

    private static HistoryFragment openHistoryTab(MainActivity activity) {
        activity.findViewById(R.id.bottom_nav_profile).performClick();
        waitFor(() -> shown(activity) instanceof ProfileFragment);
        ((TabLayout) shown(activity).getView().findViewById(R.id.htab_tabs)).getTabAt(0).select();
        // Tab children can exist before they are visible, so the wait needs a HistoryFragment
        // whose view is attached and shown.
        waitFor(() -> {
            for (androidx.fragment.app.Fragment child : shown(activity).getChildFragmentManager().getFragments()) {
                if (child instanceof HistoryFragment && child.getView() != null && child.getView().isShown()) {
                    return true;
                }
            }
            return false;
        });
        for (androidx.fragment.app.Fragment child : shown(activity).getChildFragmentManager().getFragments()) {
            if (child instanceof HistoryFragment) {
                return (HistoryFragment) child;
            }
        }
        // Only reached if no HistoryFragment child exists, which the wait above already rules out
        // unless the fragments changed in between.
        throw new AssertionError();
    }

    @Test
    public void showsRecentBooksAndItsThreeButtonsOpenSearchHistoryVisitedBooksAndDownloadHistory() throws Exception {
        signIn("reza", "reza-pass");
        // The reader is only created, not resumed, with "bid" 102, after signing in as reza; the
        // recent-books check below depends on that visit.
        Robolectric.buildActivity(PageActivity.class, new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra("bid", 102)).create();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        HistoryFragment history = openHistoryTab(activity);
        // This scans the TextViews of lastVisitedView for a last_item_title showing book 102's
        // title, and keeps polling until it appears.
        waitFor(() -> {
            for (TextView title : rows(history.lastVisitedView, TextView.class)) {
                if (title.getId() == R.id.last_item_title && title.getText().toString().equals("گلچینی از حکمت‌ها")) {
                    return true;
                }
            }
            return false;
        });
        history.getView().findViewById(R.id.search_history).performClick();
        waitFor(() -> shown(activity) instanceof SearchHistoryFragmentWrapper);
        activity.onBackPressed();

        // visited_all on the recent-books view must open an ArcAppBarFragment whose content is
        // LastVisitedFragment.
        openHistoryTab(activity).lastVisitedView.findViewById(R.id.visited_all).performClick();
        waitFor(() -> shown(activity) instanceof ArcAppBarFragment);
        assertTrue(((ArcAppBarFragment) shown(activity)).contentFragment instanceof LastVisitedFragment);
        activity.onBackPressed();

        openHistoryTab(activity).getView().findViewById(R.id.download_history).performClick();
        waitFor(() -> shown(activity) instanceof ArcAppBarFragment);
        assertTrue(((ArcAppBarFragment) shown(activity)).contentFragment instanceof DownloadHistorySmartFragment);
    }
}
