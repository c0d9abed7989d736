package org.valrito.noorlib.app.net.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookContentSearchRequest implements Serializable {

    @SerializedName("origin")
    private String origin = "noorlib.mobile.app";
    @SerializedName("language")
    private String language;
    @SerializedName("sp.book_id")
    private int bookId;
    @SerializedName("query")
    private String query;
    @SerializedName("page_number")
    private int pageNumber;
    @SerializedName("page_size")
    private int pageSize;

    /**
     * The count argument is sent as page_number, not as a count. The argument order is bookId,
     * page, size, language, query.
     */
    public BookContentSearchRequest(int bookId, int count, int pageSize, String language, String query) {
        this.language = language;
        this.bookId = bookId;
        this.query = query;
        this.pageNumber = count;
        this.pageSize = pageSize;
    }
}
