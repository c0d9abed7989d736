/*
 * Gson request body asking for a book's metadata, with type always "metadata" and a fixed origin.
 * It is the only one of these requests that does not implement Serializable.
 */
package org.valrito.noorlib.app.net.model.request;

import com.google.gson.annotations.SerializedName;

public class MetaDataRequest {

    @SerializedName("origin")
    private String origin = "noorlib.mobile.app";
    @SerializedName("language")
    private String language;
    @SerializedName("bookId")
    private int bookId;
    @SerializedName("type")
    private String type;

    public MetaDataRequest(int bookId, String language) {
        this.language = language;
        this.bookId = bookId;
        type = "metadata";
    }
}
