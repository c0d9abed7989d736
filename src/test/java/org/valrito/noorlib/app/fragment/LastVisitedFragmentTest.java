/*
 * Checks that a book opened in the reader becomes the first entry of the dashboard's full visited
 * list, and that tapping that entry reopens the reader. The test signs in and creates PageActivity
 * straight from an intent. It then starts MainActivity, follows the dashboard's visited_all button
 * to an ArcAppBarFragment that wraps LastVisitedFragment, and waits for book 103 to head its
 * items. Finally it taps the first row and reads the reader intent that the tap started.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.valrito.noorlib.app.fragment.subject.SubjectDevelopFragmentTest.rows;
import static org.valrito.noorlib.app.fragment.subject.SubjectDevelopFragmentTest.shown;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;

public class LastVisitedFragmentTest extends AppTestCase {

    @Test
    public void aBookOpenedInTheReaderHeadsTheVisitedBooks() throws Exception {
        signIn("reza", "reza-pass");
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra("bid", 103).putExtra("voln", 1).putExtra("sid", 1).putExtra("pn", 2);
        // The reader is only created, never resumed, so the test relies on creation alone to
        // record book 103 as visited.
        Robolectric.buildActivity(PageActivity.class, open).create();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(activity) instanceof DashboardFragment);
        activity.findViewById(R.id.visited_all).performClick();
        waitFor(() -> shown(activity) instanceof ArcAppBarFragment);
        LastVisitedFragment visited = (LastVisitedFragment) ((ArcAppBarFragment) shown(activity)).contentFragment;
        // Other visited books may already be listed, so the wait is for book 103 to be first, not
        // just for the list to be non-empty.
        waitFor(() -> visited.items.size() > 0 && visited.items.get(0).getBookId() == 103);

        // The row asks for page 1 even though the reader was opened at page 2, so these assertions
        // pin what the visited row passes on, not the original opening intent.
        rows(visited.getView(), LastVisitedFragment.VisitedViewHolder.class).get(0).rootLayout.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(103, reader.getIntExtra("bid", 0));
        assertEquals(1, reader.getIntExtra("voln", 0));
        assertEquals(1, reader.getIntExtra("sid", 0));
        assertEquals(1, reader.getIntExtra("pn", 0));
    }
}
