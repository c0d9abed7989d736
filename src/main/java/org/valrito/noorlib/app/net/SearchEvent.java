/*
 * Event carrying a search query together with the SearchType it applies to, both public and set by
 * the constructor.
 */
package org.valrito.noorlib.app.net;

import org.valrito.noorlib.app.widget.searchview.SearchType;

public class SearchEvent {

    public String query;

    public SearchType searchType;

    public SearchEvent(String query, SearchType searchType) {
        this.query = query;
        this.searchType = searchType;
    }

}
