/*
 * Tests the reader's go-to dialog. It moves to a page in another volume, preselects the reader's
 * current section, and refuses a page outside the chosen section. goTo opens the dialog from the
 * toolbar and idles the main looper after each step, so spinner selection listeners and the
 * dialog's reactions run before the next step. Volume and section are zero-based spinner
 * positions, and the page is typed in as text.
 */
package org.valrito.noorlib.app.components.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrito.noorlib.app.activity.PageActivityTest.book;
import static org.valrito.noorlib.app.activity.PageActivityTest.open;
import static org.valrito.noorlib.app.activity.PageActivityTest.pageText;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.PageActivity;

public class GoToDialogTest extends AppTestCase {

    /** Opens the go-to dialog from the reader's toolbar and picks the volume and section. */
    private static GoToDialog goTo(PageActivity activity, int volumePosition, int sectionPosition, String page) {
        activity.findViewById(R.id.go_to).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Found by tag once the idle above has let its transaction commit.
        GoToDialog dialog = (GoToDialog) activity.getSupportFragmentManager().findFragmentByTag("goto");
        ((Spinner) dialog.requireView().findViewById(R.id.volume_spinner)).setSelection(volumePosition);
        // The section choices depend on the selected volume, so the volume's listener runs before
        // a section is picked.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) dialog.requireView().findViewById(R.id.section_spinner)).setSelection(sectionPosition);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.pageEditText.setText(page);
        dialog.requireView().findViewById(R.id.go_to_btn).performClick();
        // The idle lets the dialog's answer to the go-to button run before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void goesToAPageInAnotherVolume() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(101, 1, 1, 1), 0).get();

        // Second volume, second section, page 4.
        GoToDialog dialog = goTo(activity, 1, 1, "4");

        // The dismissal may still be in progress, so a dialog being removed counts as well as one
        // already detached.
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
        waitFor(() -> pageText(activity.bookPageFragment, 3).contains("نسخه خطی کتابی است که با دست نوشته شده است"));
        // The target page lands at list position 3 as the top of the list.
        assertEquals(3, activity.bookPageFragment.getFirstVisiblePosition());
    }

    @Test
    public void opensOnTheReadersSection() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(101, 1, 2, 5), 4).get();
        // The spinners select and report as on a device, after their layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property only has to hold while the dialog opens and its spinners lay out. Clearing
        // it in finally keeps it out of later tests, even if the click throws.
        try {
            activity.findViewById(R.id.go_to).performClick();
            // 100 ms of looper time lets the spinners' posted layout and selection run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        GoToDialog dialog = (GoToDialog) activity.getSupportFragmentManager().findFragmentByTag("goto");

        // The reader was opened in section 2, which is spinner position 1, and the dialog's
        // section agrees.
        assertEquals(1, ((Spinner) dialog.requireView().findViewById(R.id.section_spinner)).getSelectedItemPosition());
        assertEquals(2, dialog.section.getSectionNumber());
    }

    @Test
    public void aPageOutOfTheSectionIsRefused() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(101, 1, 1, 1), 0).get();

        // Page 9 lies outside the chosen section.
        GoToDialog dialog = goTo(activity, 1, 1, "9");

        // The refusal shows the out-of-range toast, keeps the dialog open, and leaves the reader
        // in volume 1 at position 0.
        assertEquals(activity.getString(R.string.page_not_in_range), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(dialog.isAdded());
        assertEquals(1, activity.bookPageFragment.volumeNumber);
        assertEquals(0, activity.bookPageFragment.getFirstVisiblePosition());
    }
}
