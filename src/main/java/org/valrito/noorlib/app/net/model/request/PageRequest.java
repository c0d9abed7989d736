/*
 * Request body that fetches a single page of a book by volume, section and page number, serialized
 * by Gson with a fixed origin.
 */
package org.valrito.noorlib.app.net.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PageRequest implements Serializable {

    @SerializedName("language")
    private String language;
    @SerializedName("viewType")
    private String viewType;
    @SerializedName("origin")
    private String origin = "noorlib.mobile.app";
    @SerializedName("bookView")
    private boolean bookView;
    @SerializedName("bookId")
    private int bookId;
    @SerializedName("volumeNumber")
    private int volumeNumber;
    @SerializedName("sectionNumber")
    private int sectionNumber;
    @SerializedName("pageNumber")
    private int pageNumber;

    /**
     * Language comes first and viewType last, and viewType is passed through unchanged. The page
     * argument becomes pageNumber, and bookView is always false because no setter exists.
     */
    public PageRequest(String language, int bookId, int volumeNumber, int sectionNumber, int page, String viewType) {
        this.language = language;
        this.viewType = viewType;
        bookView = false;
        this.bookId = bookId;
        this.volumeNumber = volumeNumber;
        this.sectionNumber = sectionNumber;
        pageNumber = page;
    }
}
