/*
 * Gson request body for a download-condition check: the book, content type, language and chosen
 * page ranges. The constructor fixes downloadType at 1 and origin to the mobile-app tag, so
 * callers cannot choose them.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckConditionRequest {

    @SerializedName("bookId")
    private int bookId;
    @SerializedName("contentTypeId")
    private int contentTypeId;
    @SerializedName("downloadType")
    private int downloadType;
    @SerializedName("selectedSections")
    private List<DownloadSection> selectedSections;

    @SerializedName("origin")
    private String origin;
    @SerializedName("language")
    private String language;


    public CheckConditionRequest(int bookId, int contentId, String language, List<DownloadSection> selectedSections) {
        this.bookId = bookId;
        this.contentTypeId = contentId;
        this.downloadType = 1;
        // The list is stored as given, so later changes by the caller show up in the request.
        this.selectedSections = selectedSections;
        this.origin = "noorlib.mobile.app";
        this.language = language;
    }
}
