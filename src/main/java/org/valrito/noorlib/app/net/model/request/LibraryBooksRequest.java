/*
 * Request body for paging through a library's books with Gson. Unlike the other requests it sends
 * no origin, and the constructor fixes an empty query and the details display type.
 */
package org.valrito.noorlib.app.net.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LibraryBooksRequest implements Serializable {

    @SerializedName("language")
    private String language;
    @SerializedName("specialId")
    private int specialId;
    @SerializedName("query")
    private String query;
    @SerializedName("page_number")
    private int pageNumber;
    @SerializedName("sp.display_type")
    private String displayType;

    public LibraryBooksRequest(String language, int specialId) {
        this.specialId = specialId;
        this.language = language;
        query = "";
        displayType = "details";
    }

    /**
     * The page number is the only field that can change after construction, so a caller can
     * advance pages on the same instance.
     */
    public final void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
