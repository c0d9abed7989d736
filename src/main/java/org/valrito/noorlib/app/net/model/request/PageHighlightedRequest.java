/*
 * Request body for one page of a book together with the search query to highlight on it. Gson
 * writes book, volume, section and page under sp.-prefixed keys, and no language or origin is
 * sent.
 */
package org.valrito.noorlib.app.net.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PageHighlightedRequest implements Serializable {

    @SerializedName("sp.book_id")
    private int bookId;
    @SerializedName("sp.volume")
    private int volume;
    @SerializedName("sp.section")
    private int section;
    @SerializedName("sp.page")
    private int page;
    @SerializedName("query")
    private String query;

    public PageHighlightedRequest(int bookId, int volume, int section, int page, String query) {
        this.query = query;
        this.bookId = bookId;
        this.volume = volume;
        this.section = section;
        this.page = page;
    }
}
