/*
 * Request body for searching text within one book, serialized by Gson with the book id under
 * sp.book_id and paging sent as page_number and page_size. Every field except origin comes from
 * the constructor, and origin is fixed.
 */
package org.valrito.noorlib.app.net.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookContentSearchRequest implements Serializable {

    @SerializedName("origin")
    private String origin = "noorlib.mobile.app";
    @SerializedName("language")
    private String language;
    /**
     * Gson writes the dotted name as one literal key; the dot does not create a nested object.
     */
    @SerializedName("sp.book_id")
    private int bookId;
    @SerializedName("query")
    private String query;
    @SerializedName("page_number")
    private int pageNumber;
    @SerializedName("page_size")
    private int pageSize;

    /**
     * The page argument is sent as page_number. The argument order is bookId,
     * page, size, language, query.
     */
    public BookContentSearchRequest(int bookId, int page, int pageSize, String language, String query) {
        this.language = language;
        this.bookId = bookId;
        this.query = query;
        this.pageNumber = page;
        this.pageSize = pageSize;
    }
}
