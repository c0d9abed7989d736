/*
 * Looks words up in the dictionary from PageActivity. lookUpCopied puts a word on the clipboard
 * and presses the toolbar's dictionary button, which opens DictionaryFragment under an empty tag
 * with that word. One test follows a meaning's book link and the headword link; the other runs a
 * failing search and then an empty one, checking that the earlier rows are cleared each time.
 */
package org.valrito.noorlib.app.fragment.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrito.noorlib.app.activity.PageActivityTest.book;
import static org.valrito.noorlib.app.activity.PageActivityTest.open;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.PageActivity;

public class DictionaryFragmentTest extends AppTestCase {

    /** Copies the word, presses the toolbar's dictionary and waits for its rows. */
    private static DictionaryFragment lookUpCopied(PageActivity activity, String word) {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", word));

        // The dictionary button looks up the word on the clipboard, so the clip must be set first.
        activity.dictionaryButton.performClick();

        // Waiting for more than one child ensures the row at index 1, read as the first meaning
        // below, already exists.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("") instanceof DictionaryFragment
                && ((DictionaryFragment) activity.getSupportFragmentManager().findFragmentByTag("")).resultContainer.getChildCount() > 1);
        return (DictionaryFragment) activity.getSupportFragmentManager().findFragmentByTag("");
    }

    @Test
    public void toolbarLooksTheCopiedWordUpShowsItsMeaningsAndLinksTheirBooks() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(101, 1, 1, 1), 0).get();
        DictionaryFragment dictionary = lookUpCopied(activity, "قلم");
        assertEquals("قلم", dictionary.wordView.getText().toString());
        TextView meaning = (TextView) dictionary.resultContainer.getChildAt(1);
        // The meaning row ends with its source book's title in parentheses.
        assertEquals("ابزار نوشتن که از نی تراشیده می‌شود(سیری در تاریخ کتابت)", meaning.getText().toString());

        Spanned text = (Spanned) meaning.getText();
        // The book link span starts the reader with book 101 as the "bid" extra.
        text.getSpans(0, text.length(), BookLinkSpan.class)[0].onClick(meaning);
        assertEquals(101, shadowOf(activity).getNextStartedActivity().getIntExtra("bid", 0));
        dictionary.wordView.performClick();
        // Tapping the word starts an intent whose data ends with the headword path of this entry.
        Intent headword = shadowOf(activity).getNextStartedActivity();
        assertTrue(headword.getDataString().endsWith("/headword/w2"));
    }

    /** A later search that fails or finds nothing shows no rows of the earlier one, and "nothing found" again after a failure. */
    @Test
    public void aSearchThatFailsOrFindsNothingClearsTheEarlierRows() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(101, 1, 1, 1), 0).get();
        DictionaryFragment dictionary = lookUpCopied(activity, "قلم");

        // "!" makes the search fail; the rows from the earlier lookup must still be gone once the
        // progress bar hides.
        dictionary.searchView.setQuery("!", true);
        waitFor(() -> dictionary.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, dictionary.noItemView.getVisibility());
        assertEquals(0, dictionary.resultContainer.getChildCount());

        // An unknown word finds nothing; the empty view's text must again read "no item found"
        // after the failure.
        dictionary.searchView.setQuery("ناپیداواژه", true);
        waitFor(() -> dictionary.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, dictionary.noItemView.getVisibility());
        assertEquals(activity.getString(R.string.no_item_found), dictionary.noItemView.getText().toString());
        assertEquals(0, dictionary.resultContainer.getChildCount());
    }
}
