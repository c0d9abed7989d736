/*
 * Checks the reader's recent pages panel and the store behind it. The first test signs in and
 * leaves one book, then opens another and pauses and resumes it. It waits until two pages are
 * stored, shows the panel through the stack menu item, checks the rows' titles and their order,
 * and opens the older page. It then reopens the panel and clears it through its confirmation
 * dialog. The second test fills the store straight through CacheManagerNL to show how it trims.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrito.noorlib.app.activity.PageActivityTest.book;
import static org.valrito.noorlib.app.activity.PageActivityTest.leave;
import static org.valrito.noorlib.app.activity.PageActivityTest.open;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.net.LocalLastVisitedPage;
import org.valrito.noorlib.service.CacheManagerNL;

public class RecentFragmentTest extends AppTestCase {

    /**
     * The panel is ready only once the fragment tagged recent exists and has a view, so the wait
     * covers both.
     */
    private static RecentFragment showRecent(PageActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.stack);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("recent") instanceof RecentFragment
                && activity.getSupportFragmentManager().findFragmentByTag("recent").getView() != null);
        return (RecentFragment) activity.getSupportFragmentManager().findFragmentByTag("recent");
    }

    @Test
    public void recentPagesListTheLastPagesOpenOneAndClearAllEmptiesThem() throws Exception {
        signIn("sara", "sara-pass");
        // This first visit is the one later expected back as bid 101, voln 1, sid 2, pn 5.
        leave(open(book(101, 1, 2, 5), 4), 4);
        ActivityController<PageActivity> controller = open(book(102, 1, 1, 1), 0);
        // Pausing and resuming the second reader is what the test relies on to store its page; the
        // store then holds two.
        controller.pause().resume();
        waitFor(() -> CacheManagerNL.getInstance().getLastVisitedPages().size() == 2);
        PageActivity activity = controller.get();

        RecentFragment recent = showRecent(activity);
        // The indicator has one child per stored page.
        assertEquals(2, ((ViewGroup) recent.getView().findViewById(R.id.indicator)).getChildCount());
        RecyclerView picker = recent.getView().findViewById(R.id.picker);
        waitFor(() -> picker.getChildCount() > 1);
        // The picker lists the older page first and the newer one second.
        View older = picker.getChildAt(0);
        View newer = picker.getChildAt(1);
        assertEquals("گلچینی از حکمت‌ها", ((TextView) newer.findViewById(R.id.last_item_title)).getText().toString());
        assertEquals("سیری در تاریخ کتابت", ((TextView) older.findViewById(R.id.last_item_title)).getText().toString());

        older.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(101, opened.getIntExtra("bid", 0));
        assertEquals(1, opened.getIntExtra("voln", 0));
        assertEquals(2, opened.getIntExtra("sid", 0));
        assertEquals(5, opened.getIntExtra("pn", 0));
        // Opening a page also closes the panel, so its tag no longer resolves.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("recent") == null);

        RecentFragment again = showRecent(activity);
        again.getView().findViewById(R.id.clear_all_recent).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Clearing is asynchronous; once the adapter is empty, the empty label shows and the store
        // is empty too.
        waitFor(() -> again.scrollAdapter.getRealItemCount() == 0);
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.recent_is_empty).getVisibility());
        assertTrue(CacheManagerNL.getInstance().getLastVisitedPages().isEmpty());
    }

    /** Pages of twelve books read one after another: the store trims the oldest, not the first by book id. */
    @Test
    public void pagesOfTwelveBooksKeepTheElevenMostRecent() {
        CacheManagerNL cache = CacheManagerNL.getInstance();
        for (int book = 1; book <= 12; book++) {
            LocalLastVisitedPage page = new LocalLastVisitedPage();
            page.bookId = book;
            // visitTime rises with the book id (1001 to 1012), so book 12 is the newest and book 1
            // the oldest.
            page.visitTime = 1000 + book;
            CacheManagerNL.saveLastVisitedPage(cache, page);
        }

        List<LocalLastVisitedPage> pages = cache.getLastVisitedPages();
        // Only eleven are kept: book 12 comes first and book 2 last, so book 1, the oldest, was
        // dropped.
        assertEquals(11, pages.size());
        assertEquals(12, pages.get(0).bookId);
        assertEquals(2, pages.get(10).bookId);
    }
}
