/*
 * Opens book 101's table of contents from PageActivity, expands an entry whose children come from
 * the server, and picks a child. The contents screen must close and the reader must move to that
 * child's page.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.valrito.noorlib.app.activity.PageActivityTest.book;
import static org.valrito.noorlib.app.activity.PageActivityTest.open;
import static org.valrito.noorlib.app.activity.PageActivityTest.pageText;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.cells.IndexTOCCell;

public class TocInBookFragmentTest extends AppTestCase {

    /** The row of the contents entry with the title, once the server's answer has put it in the list. */
    private static IndexTOCCell row(IndexFragment index, String title) {
        // A one-element array lets the lambda record the found position, since a captured local
        // cannot be assigned.
        int[] position = {-1};
        waitFor(() -> {
            for (int i = 0; i < index.adapter.items.size(); i++) {
                IndexFragment.TOCWrapper item = index.adapter.items.get(i);
                // Placeholder rows and rows without a toc entry are skipped; when titles repeat,
                // the last match wins.
                position[0] = item.toc != null && !item.placeholder && title.equals(item.toc.getNodeTitle()) ? i : position[0];
            }
            return position[0] >= 0;
        });
        // A short idle lets the RecyclerView lay out the new rows; otherwise
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (IndexTOCCell) ((RecyclerView) index.requireView()).findViewHolderForAdapterPosition(position[0]).itemView;
    }

    @Test
    public void contentsExpandAnEntryFromTheServerAndOpenAChildsPage() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(101, 1, 1, 1), 0).get();

        activity.findViewById(R.id.list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TocInBookFragment toc = (TocInBookFragment) activity.getSupportFragmentManager().findFragmentByTag("index");
        IndexFragment index = (IndexFragment) toc.getChildFragmentManager().findFragmentById(R.id.toc_place_holder);
        // Clicking the row expands it; the next lookup waits until the server's children are in
        // the list.
        row(index, "کاغذ و قلم").performClick();
        // The child's title, not its row, opens the page.
        row(index, "قلم").titleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Picking an entry removes the contents fragment from the activity.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("index"));
        waitFor(() -> pageText(activity.bookPageFragment, 5).contains("قلم را از نی می‌تراشیدند"));
        // The child's page is shown at list position 5.
        assertEquals(5, activity.bookPageFragment.getFirstVisiblePosition());
    }
}
