/*
 * Request body that lists a creator's books, optionally filtered by a query, serialized by Gson
 * with the creator id under sp.creator_id.
 */
package org.valrito.noorlib.app.net.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreatorBooksRequest implements Serializable {

    @SerializedName("origin")
    private String origin = "noorlib.mobile.app";
    @SerializedName("language")
    private String language;
    @SerializedName("sp.creator_id")
    private int creatorId;
    @SerializedName("query")
    private String query;
    @SerializedName("page_number")
    private int pageNumber;
    @SerializedName("page_size")
    private int pageSize;

    public CreatorBooksRequest(int creatorId, int page, String language, String query) {
        this.language = language;
        this.creatorId = creatorId;
        this.query = query;
        this.pageNumber = page;
        // Page size is fixed at 20 here, unlike BookContentSearchRequest, which takes its page
        // size from the caller.
        pageSize = 20;
    }
}
