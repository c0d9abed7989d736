/*
 * Handles the book page's toolbar buttons, with one instance per button chosen by the action code.
 * Actions 0 and 1 switch between text and PDF mode, post the new mode on the default EventBus,
 * select the matching button and refresh the fragment; when the mode is already the requested one,
 * nothing happens. Actions 2 and 3 move the one-based search result index within 1..total and then
 * ask the fragment to update. Any other action starts a search.
 */
package app.listeners;

import android.view.View;

import org.valrito.noorlib.app.fragment.BookPageFragment;
import org.valrito.noorlib.app.net.PageViewModeChanged;
import org.valrito.noorlib.app.net.Searcher;
import org.greenrobot.eventbus.EventBus;

public final class BookPageClickListener implements View.OnClickListener {

    public final int action;
    public final BookPageFragment fragment;

    public BookPageClickListener(BookPageFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                if (!fragment.isTextMode) {
                    fragment.isTextMode = true;
                    EventBus.getDefault().post(new PageViewModeChanged(fragment.isTextMode));
                    fragment.textModeButton.setSelected(true);
                    fragment.pdfModeButton.setSelected(false);
                    fragment.refresh();
                }
                break;
            case 1:
                if (fragment.isTextMode) {
                    fragment.isTextMode = false;
                    EventBus.getDefault().post(new PageViewModeChanged(fragment.isTextMode));
                    fragment.pdfModeButton.setSelected(true);
                    fragment.textModeButton.setSelected(false);
                    fragment.refresh();
                }
                break;
            case 2:
                // The index never passes the total. With total 10, index 9 becomes 10, and at 10
                // the next button does nothing.
                if ((fragment.searchResultIndex + 1) <= Searcher.getInstance().total) {
                    fragment.searchResultIndex++;
                    fragment.updateSearchResult();
                }
                break;
            case 3:
                // The index never drops below 1, so at 1 the previous button does nothing.
                if ((fragment.searchResultIndex - 1) >= 1) {
                    fragment.searchResultIndex--;
                    fragment.updateSearchResult();
                }
                break;
            default:
                // Any other action code, for example 4, runs a search with an empty query.
                fragment.search("", false);
                break;
        }
    }
}
