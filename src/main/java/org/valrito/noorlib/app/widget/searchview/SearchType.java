package org.valrito.noorlib.app.widget.searchview;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;

/**
 * Enum of different target types of search in Noor
 */
public enum SearchType {
    /**
     * search result type for search in book text
     */
    CONTENT(R.string.content),

    /**
     * search result type for search of book titles or series result
     */
    BOOK_TITLE(R.string.series),

    /**
     * search result type for search of creator endpoint or book authors
     */
    AUTHOR(R.string.book_authors);
    /**
     * String resource for the display label. toString resolves it, so adapters show the localised
     * name.
     */
    private int titleResId;

    /**
     * constructor
     *
     * @param titleResId resource ID of the string representing the type
     */
    private SearchType(int titleResId) {
        this.titleResId = titleResId;
    }

    @Override
    public String toString() {
        // Needs NoorlibApp.appContext to be set before any item is rendered or printed.
        return NoorlibApp.appContext.getString(titleResId);
    }
}
