/*
 * Exercises BookPageFragment inside PageActivity using the helpers in PageActivityTest. The tests
 * cover scrolling into further pages, switching between text and page images, footnote links, the
 * dictionary entry in the selection menu, retrying a failed load, state restore through Bridge,
 * and the refusals when reading logs pile up or a study package has expired. page and pageText
 * advance the main looper before reading a view, and waitFor polls while loads finish
 * asynchronously.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrito.noorlib.app.activity.PageActivityTest.book;
import static org.valrito.noorlib.app.activity.PageActivityTest.open;
import static org.valrito.noorlib.app.activity.PageActivityTest.page;
import static org.valrito.noorlib.app.activity.PageActivityTest.pageText;
import static org.valrito.noorlib.app.activity.PageActivityTest.start;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.livefront.bridge.Bridge;

import java.util.Date;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.android.text.style.SimpleUrlSpan;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.fragment.dictionary.DictionaryFragment;
import org.valrito.noorlib.app.net.ReadingLogConfig;
import org.valrito.noorlib.app.net.StudyLog;
import org.valrito.noorlib.service.CacheManagerNL;

public class BookPageFragmentTest extends AppTestCase {

    @Test
    public void scrollingLoadsTheNextPages() throws Exception {
        signIn("sara", "sara-pass");
        BookPageFragment fragment = open(book(101, 1, 1, 1), 0).get().bookPageFragment;
        // Expected start of each page's text, indexed by list position.
        String[] headings = {"آغاز نگارش", "خط میخی", "الفبا", "کاغذ و قلم", "کاغذ سمرقندی"};

        // Scrolls two list heights down; the last visible position then picks the heading to
        // expect.
        fragment.recyclerView.mRecyclerView.scrollBy(0, 2 * fragment.recyclerView.getHeight());
        int last = fragment.getLastVisiblePosition();

        // Position 2 or beyond means the scroll went past the pages loaded at open.
        assertTrue(last >= 2);
        waitFor(() -> pageText(fragment, last).startsWith(headings[last]));
    }

    @Test
    public void switchesToPageImagesAndBack() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(103, 1, 1, 2), 1).get();
        BookPageFragment fragment = activity.bookPageFragment;

        // Image mode replaces text items with PDF items whose image becomes visible, and it hides
        // the settings button. Text mode brings both back.
        fragment.pdfModeButton.performClick();
        waitFor(() -> page(fragment, 1) instanceof BookPageFragment.BookListItemViewPDF
                && ((BookPageFragment.BookListItemViewPDF) page(fragment, 1)).pageImageView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.settingButton.getVisibility());

        fragment.textModeButton.performClick();
        waitFor(() -> pageText(fragment, 1).length() > 0);
        assertEquals(View.VISIBLE, activity.settingButton.getVisibility());
    }

    @Test
    public void footnoteLinkOpensTheFootnoteInADialog() throws Exception {
        signIn("sara", "sara-pass");
        BookPageFragment fragment = open(book(101, 1, 1, 1), 0).get().bookPageFragment;
        TextView text = ((BookPageFragment.BookListItemView) page(fragment, 0)).textView;
        Spanned spanned = (Spanned) text.getText();
        // The first link span on the page is the footnote reference.
        SimpleUrlSpan link = spanned.getSpans(0, spanned.length(), SimpleUrlSpan.class)[0];
        int offset = spanned.getSpanStart(link);
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is the link's first character plus the left padding, and y is the middle of its line
        // plus the top padding, so the touch lands on the span.
        float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + text.getTotalPaddingTop();

        // A single ACTION_DOWN at that point is enough to open the footnote dialog.
        text.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message is the footnote text itself.
        assertEquals("سنگ‌نبشته‌ها کهن‌ترین گواه نگارش‌اند.", shadowOf(dialog).getMessage().toString());
    }

    /** Opened from a search, a page shows its text also when the search's highlights can't be had. */
    @Test
    public void pageOpenedWithAQueryTheHighlightsRefuseStillShowsItsText() throws Exception {
        signIn("sara", "sara-pass");
        // start, not open: the page may end up somewhere other than position 0, so the test polls
        // the first visible position instead.
        BookPageFragment fragment = start(book(101, 1, 1, 1).putExtra("and", "!")).get().bookPageFragment;

        // The reader may move to a hit of the last search in a book, which it keeps.
        waitFor(() -> pageText(fragment, fragment.getFirstVisiblePosition()).length() > 0);
    }

    /** Leaving an image page keeps it for the recent pages; the image is fetched off the main thread. */
    @Test
    public void leavingAnImagePageSavesItsImageOffTheMainThread() throws Exception {
        signIn("sara", "sara-pass");
        ActivityController<PageActivity> controller = open(book(103, 1, 1, 2), 1);
        BookPageFragment fragment = controller.get().bookPageFragment;
        fragment.pdfModeButton.performClick();
        // Waits until the image page is loaded, so the pause has an image to keep.
        waitFor(() -> page(fragment, 1) instanceof BookPageFragment.BookListItemViewPDF && fragment.isPageLoaded(fragment.getFirstVisiblePosition()));
        // This policy logs network use on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
        StrictMode.setThreadPolicy(policy);

        controller.pause();

        String kept = StrictMode.getThreadPolicy().toString();
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        // The policy read back after the pause is the one set here, so the pause path neither
        // replaced nor loosened it to fetch on the main thread. It is reset to LAX first so later
        // tests don't inherit it.
        assertEquals(policy.toString(), kept);
        // The saved entry for book 103 is a recent page, not the last visit, and carries non-empty
        // saved content.
        waitFor(() -> CacheManagerNL.getInstance().getLastVisitedPages().stream()
                .anyMatch(last -> last.bookId == 103 && !last.isLastVisit && !last.lastVisitedText.isEmpty()));
    }

    @Test
    public void failedPageLoadShowsRetryAndRetryLoadsIt() throws Exception {
        // Started without signing in, so the third page's load fails and its retry button shows.
        BookPageFragment fragment = start(book(102, 1, 2, 3)).get().bookPageFragment;
        waitFor(() -> page(fragment, 2) != null && page(fragment, 2).findViewById(R.id.btnRetry).getVisibility() == View.VISIBLE);

        // Signing in only now lets the retry succeed where the first load failed.
        signIn("sara", "sara-pass");
        page(fragment, 2).findViewById(R.id.btnRetry).performClick();

        waitFor(() -> pageText(fragment, 2).length() > 0);
    }

    @Test
    public void selectionMenuLooksTheSelectedWordUpInTheDictionary() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(101, 1, 1, 1), 0).get();
        TextView text = ((BookPageFragment.BookListItemView) page(activity.bookPageFragment, 0)).textView;
        text.requestFocus();
        // Selects the first four characters, the word the dictionary should receive as its query.
        Selection.setSelection((Spannable) text.getText(), 0, 4);

        // Starts an action mode with the text view's own custom callback, then invokes its
        // dictionary item directly, as a menu tap would.
        ActionMode mode = text.startActionMode(text.getCustomSelectionActionModeCallback());
        text.getCustomSelectionActionModeCallback().onActionItemClicked(mode, mode.getMenu().findItem(R.id.dictionary));
        shadowOf(Looper.getMainLooper()).idle();

        DictionaryFragment dictionary = null;
        // Keeps the last DictionaryFragment found among the activity's fragments. The test fails
        // with a NullPointerException below if there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            dictionary = fragment instanceof DictionaryFragment ? (DictionaryFragment) fragment : dictionary;
        }
        assertEquals("آغاز", dictionary.query);
    }

    @Test
    public void pageStateIsSavedAndRestoredThroughIcepick() throws Exception {
        signIn("sara", "sara-pass");
        BookPageFragment fragment = open(book(102, 1, 1, 1), 0).get().bookPageFragment;
        Bundle state = new Bundle();
        // Saves the fragment's state, then restores it through Bridge into a new fragment that was
        // never attached. The book id, metadata and the loaded first page must all come back.
        fragment.onSaveInstanceState(state);

        BookPageFragment restored = new BookPageFragment();
        Bridge.restoreInstanceState(restored, state);

        assertEquals(102, restored.bookId);
        assertEquals(102, restored.bookMetaData.getBookId());
        assertTrue(restored.loadedPage.get(0).hasTextContent());
    }

    /** Reading is metered online: with a full batch of logs the server refuses, no page loads. */
    @Test
    public void readerStopsLoadingWhileTooManyReadingLogsAreUnsent() throws Exception {
        signIn("sara", "sara-pass");
        LinkedHashMap<String, StudyLog> unsent = new LinkedHashMap<>();
        // Fills the stored study-log cache up to ReadingLogConfig's default cacheSize, saved as
        // JSON under study_log, so the reader starts with a full batch of unsent logs.
        for (int i = 0; i < new ReadingLogConfig().cacheSize; i++) {
            unsent.put("unsent-" + i, new StudyLog("unsent-" + i, 1, 102, 1, 1, "text", new Date()));
        }
        CacheManagerNL.getInstance().putPreference("study_log", CacheManagerNL.getInstance().getGson().toJson(unsent));

        PageActivity activity = start(book(102, 1, 1, 1)).get();
        // page is called only to advance the looper. The reader must show the connect-failed
        // dialog and leave page 0 without text.
        waitFor(() -> {
            page(activity.bookPageFragment, 0);
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && ((TextView) dialog.findViewById(android.R.id.message)).getText()
                    .toString().equals(activity.getString(R.string.connect_to_server_failed_try_again_later));
        });
        assertEquals("", pageText(activity.bookPageFragment, 0));
    }

    /** Pages are for readers with study credit: an expired package gets the server's reason instead. */
    @Test
    public void expiredPackageGetsTheReasonInsteadOfThePage() throws Exception {
        signIn("reza", "reza-pass");
        // The server treats this user's study package as expired.
        BookPageFragment fragment = start(book(102, 1, 1, 1)).get().bookPageFragment;

        // The loading text carries the server's message instead of page text. The retry button
        // stays invisible, so the refusal is not offered as a retryable failure.
        waitFor(() -> page(fragment, 0) != null && ((BookPageFragment.BookListItemView) page(fragment, 0)).loadingText
                .getText().toString().startsWith("اعتبار مطالعه شما به پایان رسیده است"));
        assertEquals("", pageText(fragment, 0));
        assertEquals(View.INVISIBLE, page(fragment, 0).findViewById(R.id.btnRetry).getVisibility());
    }
}
