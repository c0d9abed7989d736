/*
 * Searches inside a single book from PageActivity: after sign-in, book 101 is opened, a query is
 * submitted, and the hits appear in the contentMatch list. Tapping a hit opens BookPageFragment at
 * that page with the word highlighted, and its next, previous and close controls move between hits
 * or hide the result bar. A second test checks how a full page of hits sits above the load-more
 * row.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.valrito.noorlib.app.activity.PageActivityTest.book;
import static org.valrito.noorlib.app.activity.PageActivityTest.open;
import static org.valrito.noorlib.app.activity.PageActivityTest.page;
import static org.valrito.noorlib.app.activity.PageActivityTest.pageText;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.net.HighlightedPageContentResult;
import org.valrito.noorlib.app.net.model.request.PageHighlightedRequest;
import org.valrito.noorlib.service.Service;

public class SingleBookContentMatchTest extends AppTestCase {

    /** Opens book 101 at its first page and searches the book for the query. */
    private static PageActivity search(String query) throws Exception {
        signIn("sara", "sara-pass");
        PageActivity activity = open(book(101, 1, 1, 1), 0).get();
        // The search view appears only after the activity finishes its own loading, so the query
        // cannot be set earlier; true submits it.
        waitFor(() -> activity.searchView != null);
        activity.searchView.setQuery(query, true);
        return activity;
    }

    /** "قلم" is on pages 2, 4 and 6 of the book's first volume, at list positions 1, 3 and 5. */
    @Test
    public void searchInTheBookListsHitsOpensOneHighlightedAndStepsBetweenHits() throws Exception {
        PageActivity activity = search("قلم");
        // Child 1 is the second hit, page 4, which is list position 3 in the reader.
        waitFor(() -> activity.contentMatch.recyclerView.mRecyclerView.getChildCount() == 3);
        ((SingleBookContentMatch.ViewHolder) activity.contentMatch.recyclerView.mRecyclerView.getChildAt(1)).rootView.performClick();

        waitFor(() -> activity.bookPageFragment.isResumed() && activity.bookPageFragment.query.equals("قلم"));
        BookPageFragment fragment = activity.bookPageFragment;
        waitFor(() -> pageText(fragment, 3).length() > 0);
        assertEquals(3, fragment.getFirstVisiblePosition());
        // The counter shows the chosen hit as the second of three.
        assertEquals("۲ از ۳", fragment.searchResultNumberText.getText().toString());
        TextView text = ((BookPageFragment.BookListItemView) page(fragment, 3)).textView;
        // Highlight spans are applied after the page text arrives, so a second wait is needed.
        waitFor(() -> ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class).length > 0);
        Spanned highlighted = (Spanned) text.getText();
        ForegroundColorSpan hit = highlighted.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("قلم", highlighted.subSequence(highlighted.getSpanStart(hit), highlighted.getSpanEnd(hit)).toString());
        // The page's highlighted words, as the page asks them, can be passed on as a Serializable.
        Service service = Service.getInstance();
        // Page 4's highlighted words are requested directly from the server.
        HighlightedPageContentResult words = service.execute(service.webApi.searchPageHighlighted(new PageHighlightedRequest(101, 1, 1, 4, "قلم"))).data;
        assertEquals("قلم", words.resultList.get(0).getWords().get(0));
        // writeObject throws if any object in the result cannot be serialized, so completing
        // without an exception is the check.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(words);

        // From position 3, next goes to 5; two presses of previous then step back through 3 to 1.
        fragment.searchNextButton.performClick();
        page(fragment, 5);
        assertEquals(5, fragment.getFirstVisiblePosition());
        fragment.searchPrevButton.performClick();
        fragment.searchPrevButton.performClick();
        page(fragment, 1);
        assertEquals(1, fragment.getFirstVisiblePosition());

        fragment.searchBottomResultRoot.findViewById(org.valrito.noorlib.R.id.search_close).performClick();
        assertEquals(View.GONE, fragment.searchBottomResultRoot.getVisibility());
    }

    /** "از" is on seven pages of the book, a full page of hits, so the list still offers more. */
    @Test
    public void aFullPageOfHitsKeepsEveryHitAboveTheLoadMoreRow() throws Exception {
        PageActivity activity = search("از");
        waitFor(() -> activity.contentMatch.items.size() >= 5);
        SingleBookContentMatch match = activity.contentMatch;
        int hits = match.items.size();
        assertTrue(match.recyclerView.isLoadMoreEnabled);
        // The adapter reports one row more than the hits, the trailing load-more row, with view
        // type 2; hit rows have type 0.
        assertEquals(hits + 1, match.adapter.getItemCount());
        assertEquals(0, match.adapter.getItemViewType(hits - 1));
        assertEquals(2, match.adapter.getItemViewType(hits));
    }
}
