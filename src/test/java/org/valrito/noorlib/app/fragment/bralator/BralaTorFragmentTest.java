/*
 * Opens the book information screen for book 101 from PageActivity. It checks the title and
 * author, waits for the server's cover to replace the placeholder, opens the cover dialog, and
 * goes on to the table of contents. Each screen is found by the tag it is added under: "info",
 * "cover" and "index".
 */
package org.valrito.noorlib.app.fragment.bralator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrito.noorlib.app.activity.PageActivityTest.book;
import static org.valrito.noorlib.app.activity.PageActivityTest.open;

import android.os.Looper;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.components.dialog.CoverImageDialog;
import org.valrito.noorlib.app.fragment.TocInBookFragment;

public class BralaTorFragmentTest extends AppTestCase {

    @Test
    public void bookInformationShowsTitleAuthorAndCoverAndOpensTheContents() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(101, 1, 1, 1), 0).get();

        // The info button adds BralaTorFragment to the activity under the tag "info"; idling
        // commits it.
        activity.findViewById(R.id.info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BralaTorFragment info = (BralaTorFragment) activity.getSupportFragmentManager().findFragmentByTag("info");
        assertEquals("سیری در تاریخ کتابت", info.titleView.getText().toString());
        assertEquals("محمد رضایی", info.authorView.getText().toString());
        // The server's cover, cropped to the view (100 x 140 dp); the no_cover placeholder is 80 x 110.
        waitFor(() -> info.coverImage.getDrawable() instanceof RoundedDrawable
                && ((RoundedDrawable) info.coverImage.getDrawable()).getSourceBitmap().getWidth() == 100);

        // The enlarged cover opens as a CoverImageDialog in the info fragment's own child manager.
        info.coverImage.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CoverImageDialog cover = (CoverImageDialog) info.getChildFragmentManager().findFragmentByTag("cover");
        assertEquals("سیری در تاریخ کتابت", cover.titleView.getText().toString());

        // The contents button adds TocInBookFragment under "index", which must reach the resumed
        // state.
        info.requireView().findViewById(R.id.go_toc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("index") instanceof TocInBookFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("index").isResumed());
    }
}
