/*
 * Tests the subject tab of the bottom navigation and provides view helpers that other tests
 * import. shown reads the current destination from the nav host, and rows and row search a list's
 * visible views for a row by its title. The tests drill down the subject tree and back out with
 * back, open a subject's books and return, and point the web API at a closed port to reach the
 * retry view. They depend on NoorlibApp.webApi, a static field that the error test swaps out and
 * then restores.
 */
package org.valrito.noorlib.app.fragment.subject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.fragment.ArcAppBarFragment;
import org.valrito.noorlib.app.fragment.BooksOfOneSubjectFragment;
import org.valrito.noorlib.app.fragment.DashboardFragment;
import org.valrito.noorlib.app.net.SubjectItem;
import org.valrito.noorlib.app.widget.recyclerview.ItemOffsetDecoration;
import org.valrito.noorlib.service.WebApi;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SubjectDevelopFragmentTest extends AppTestCase {

    /** The destination the bottom navigation's host shows now. */
    public static Fragment shown(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The current destination is the nav host's primary navigation fragment, not a fragment of
        // the activity's own manager.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The laid-out rows of a list of the given type, after a frame has been drawn. */
    public static <V extends View> List<V> rows(View list, Class<V> type) {
        // Idling 50 ms lets a frame be laid out, so new adapter data shows up as views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<V> rows = new ArrayList<>();
        collect(list, type, rows);
        return rows;
    }

    private static <V extends View> void collect(View view, Class<V> type, List<V> rows) {
        // The search is depth first and stops at a matching view, so a matching view nested inside
        // another match is not collected. Only views that are shown count.
        if (type.isInstance(view) && view.isShown()) {
            rows.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, rows);
            }
        }
    }

    /**
     * Returns the first shown row whose TextView with titleId has exactly that text; every row of
     * the type must contain that id.
     */
    public static <V extends View> V row(View list, Class<V> type, int titleId, String title) {
        for (V row : rows(list, type)) {
            if (title.equals(((TextView) row.findViewById(titleId)).getText().toString())) {
                return row;
            }
        }
        // An AssertionError reports a missing row as a test failure rather than an error.
        throw new AssertionError("no row " + title);
    }

    private static SubjectDevelopFragment openSubjectTab(MainActivity activity) {
        activity.findViewById(R.id.bottom_nav_subject).performClick();
        waitFor(() -> shown(activity) instanceof SubjectDevelopFragment);
        SubjectDevelopFragment fragment = (SubjectDevelopFragment) shown(activity);
        // The tab loads its tree asynchronously, so callers receive it with root data present.
        waitFor(() -> fragment.subjectListView.data.size() > 0);
        return fragment;
    }

    private static List<String> titles(SubjectDevelopFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (SubjectItem item : fragment.subjectListView.data) {
            titles.add(item.nodeTitle);
        }
        return titles;
    }

    private static void drillInto(SubjectDevelopFragment fragment, String title, int childCount) {
        // The child icon drills into the subject, replacing the list with its children; the wait
        // needs the exact new count.
        row(fragment.subjectListView, SubjectItemView.class, R.id.title, title).hasChildIcon.performClick();
        waitFor(() -> fragment.subjectListView.data.size() == childCount);
    }

    @Test
    public void drillsDownTwoLevelsAndBackUpWithBack() {
        // The controller is kept so the lifecycle can be driven later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SubjectDevelopFragment fragment = openSubjectTab(activity);
        int rootCount = fragment.subjectListView.data.size();
        // The rows get the list's default spacing.
        assertTrue(fragment.subjectListView.recyclerView.mRecyclerView.getItemDecorationAt(0) instanceof ItemOffsetDecoration);

        // The root level has the single entry "همه موضوعات", whose three children are the top
        // subjects.
        drillInto(fragment, "همه موضوعات", 3);
        assertEquals(List.of("دین و اخلاق", "تاریخ", "ادبیات"), titles(fragment));
        drillInto(fragment, "تاریخ", 2);
        assertEquals(List.of("تاریخ فرهنگ", "تاریخ علم"), titles(fragment));

        // Leaving the app and coming back keeps the level shown.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("تاریخ فرهنگ", "تاریخ علم"), titles(fragment));

        // Each back goes up one level: from 2 items to 3, then to the root count, and a third back
        // leaves the tab for the dashboard.
        activity.onBackPressed();
        waitFor(() -> fragment.subjectListView.data.size() == 3);
        assertEquals(List.of("دین و اخلاق", "تاریخ", "ادبیات"), titles(fragment));
        activity.onBackPressed();
        waitFor(() -> fragment.subjectListView.data.size() == rootCount);
        activity.onBackPressed();
        waitFor(() -> shown(activity) instanceof DashboardFragment);
    }

    @Test
    public void aSubjectsTitleOpensItsBooks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SubjectDevelopFragment fragment = openSubjectTab(activity);
        drillInto(fragment, "همه موضوعات", 3);

        // The title opens the books, while the child icon would drill down.
        row(fragment.subjectListView, SubjectItemView.class, R.id.title, "دین و اخلاق").titleView.performClick();
        waitFor(() -> shown(activity) instanceof ArcAppBarFragment);
        BooksOfOneSubjectFragment books = (BooksOfOneSubjectFragment) ((ArcAppBarFragment) shown(activity)).contentFragment;
        waitFor(() -> books.items.size() > 0);

        // Books filed under its sub-subjects 11 and 12: 101, 102 and 103; fewer than a page, so paging ends.
        List<Integer> ids = new ArrayList<>();
        books.items.forEach(book -> ids.add(book.getBookId()));
        assertEquals(List.of(101, 102, 103), ids);
        // Three books are fewer than a page, so loading more is turned off.
        assertEquals(false, books.recyclerView.isLoadMoreEnabled);
        assertEquals(10, books.subjectId);

        // A new view over the books, as a screen back from the back stack gets, asks for no page again.
        FragmentManager children = ((ArcAppBarFragment) shown(activity)).getChildFragmentManager();
        // Detaching and attaching destroys and recreates the fragment's view, like returning from
        // the back stack.
        children.beginTransaction().detach(books).commitNow();
        children.beginTransaction().attach(books).commitNow();
        // Used only to let a frame pass so the new view is laid out.
        rows(books.getView(), View.class);
        // Once the presenter's task has finished, the list must still hold 3 books, so nothing was
        // fetched and appended again.
        waitFor(() -> books.getPresenter().task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(3, books.items.size());

        // Back from the books shows the level the subject was picked on again.
        activity.onBackPressed();
        // The books must be gone and the subject fragment resumed and showing data before its
        // titles are read.
        waitFor(() -> shown(activity) == fragment && fragment.isResumed() && fragment.subjectListView.data.size() > 0);
        assertEquals(List.of("دین و اخلاق", "تاریخ", "ادبیات"), titles(fragment));
    }

    @Test
    public void aServerErrorShowsTheRetryViewWhoseRetryLoadsTheTree() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebApi reachable = NoorlibApp.webApi;
        int closedPort;
        // Port 0 binds a free port; closing the socket right away leaves a port that refuses
        // connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The library server can't be reached while the tab opens.
        NoorlibApp.webApi = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + closedPort + "/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(WebApi.class);
        // The tab is opened while the unreachable API is in place, so its first load fails.
        activity.findViewById(R.id.bottom_nav_subject).performClick();
        waitFor(() -> shown(activity) instanceof SubjectDevelopFragment);
        SubjectDevelopFragment fragment = (SubjectDevelopFragment) shown(activity);
        // The retry view appears only after the failed load, and it must be clickable.
        waitFor(() -> fragment.subjectListView.loadingView.retryView.isShown());
        assertTrue(fragment.subjectListView.loadingView.retryView.isEnabled());

        // The reachable API must be back before the click, since the retry loads through
        // NoorlibApp.webApi.
        NoorlibApp.webApi = reachable;
        fragment.subjectListView.loadingView.retryView.performClick();
        waitFor(() -> fragment.subjectListView.data.size() > 0);
        // A successful load hides the retry view again.
        assertEquals(false, fragment.subjectListView.loadingView.retryView.isShown());
    }
}
