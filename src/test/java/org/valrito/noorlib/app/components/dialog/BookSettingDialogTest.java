/*
 * Checks the reader's settings dialog. A larger font re-renders the page text, reset restores the
 * default size, a later dialog still applies changes, and line spacing moves in tenths. settings
 * opens the dialog from the reader's settings button, idles the main looper so the fragment
 * transaction commits, and finds the dialog by tag. textSize reads the first page's text size
 * through PageActivityTest.page, which also runs delayed rendering first.
 */
package org.valrito.noorlib.app.components.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.valrito.noorlib.app.activity.PageActivityTest.book;
import static org.valrito.noorlib.app.activity.PageActivityTest.open;
import static org.valrito.noorlib.app.activity.PageActivityTest.page;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.fragment.BookPageFragment;

public class BookSettingDialogTest extends AppTestCase {

    private static float textSize(PageActivity activity) {
        // The cast assumes list position 0 holds a text item, which holds for the text pages
        // opened here.
        return ((BookPageFragment.BookListItemView) page(activity.bookPageFragment, 0)).textView.getTextSize();
    }

    private static BookSettingDialog settings(PageActivity activity) {
        activity.settingButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (BookSettingDialog) activity.getSupportFragmentManager().findFragmentByTag("setting");
    }

    @Test
    public void aLargerFontReRendersThePageAndResetBringsTheDefaultBackAndKeepsFollowingChanges() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(101, 1, 1, 1), 0).get();
        float normal = textSize(activity);

        BookSettingDialog dialog = settings(activity);
        String shown = dialog.fontSizeText.getText().toString();
        dialog.requireView().findViewById(R.id.btn_font_increase).performClick();

        // One increase grows the rendered size by about 3.2 pixels (2 × 1.6), within a tolerance
        // of 1.
        assertEquals(normal + 2 * 1.6f, textSize(activity), 1f);
        // The dialog's own size label changes along with the page.
        assertNotEquals(shown, dialog.fontSizeText.getText().toString());

        dialog.requireView().findViewById(R.id.btn_reset).performClick();
        // Polled rather than asserted at once, because the page re-renders after the reset later.
        waitFor(() -> textSize(activity) == normal);

        // A fresh dialog opened after reset gives the same size as the first increase, so reset
        // returned the size itself to the default rather than leaving an offset.
        settings(activity).requireView().findViewById(R.id.btn_font_increase).performClick();
        assertEquals(normal + 2 * 1.6f, textSize(activity), 1f);
    }

    /** Tenths stay tenths: six steps up from 150% show 210%, three down land on 180%, not 170%. */
    @Test
    public void lineSpacingStepsByATenthAndReRendersThePage() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(101, 1, 1, 1), 0).get();
        BookSettingDialog dialog = settings(activity);

        // Six increases starting from 150%.
        for (int i = 0; i < 6; i++) {
            dialog.requireView().findViewById(R.id.btn_line_space_increase).performClick();
        }
        assertEquals("210%", dialog.lineSpaceText.getText().toString());
        for (int i = 0; i < 3; i++) {
            dialog.requireView().findViewById(R.id.btn_line_space_decrease).performClick();
        }

        assertEquals("180%", dialog.lineSpaceText.getText().toString());
        // The page uses the same value as its line spacing multiplier, 1.8 within 0.001.
        assertEquals(1.8f, ((BookPageFragment.BookListItemView) page(activity.bookPageFragment, 0)).textView.getLineSpacingMultiplier(), 0.001f);
    }
}
