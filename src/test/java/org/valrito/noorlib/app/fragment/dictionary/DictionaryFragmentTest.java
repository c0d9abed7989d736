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
import android.widget.TextView;

import org.junit.Test;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.app.activity.PageActivity;

public class DictionaryFragmentTest extends AppTestCase {

    @Test
    public void toolbarLooksTheCopiedWordUpShowsItsMeaningsAndLinksTheirBooks() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(101, 1, 1, 1), 0).get();
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "قلم"));

        activity.dictionaryButton.performClick();

        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("") instanceof DictionaryFragment
                && ((DictionaryFragment) activity.getSupportFragmentManager().findFragmentByTag("")).resultContainer.getChildCount() > 1);
        DictionaryFragment dictionary = (DictionaryFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        assertEquals("قلم", dictionary.wordView.getText().toString());
        TextView meaning = (TextView) dictionary.resultContainer.getChildAt(1);
        assertEquals("ابزار نوشتن که از نی تراشیده می‌شود(سیری در تاریخ کتابت)", meaning.getText().toString());

        Spanned text = (Spanned) meaning.getText();
        text.getSpans(0, text.length(), BookLinkSpan.class)[0].onClick(meaning);
        assertEquals(101, shadowOf(activity).getNextStartedActivity().getIntExtra("bid", 0));
        dictionary.wordView.performClick();
        Intent headword = shadowOf(activity).getNextStartedActivity();
        assertTrue(headword.getDataString().endsWith("/headword/w2"));
    }
}
