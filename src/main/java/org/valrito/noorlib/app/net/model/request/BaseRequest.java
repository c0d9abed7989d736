/*
 * Common request fields that Gson serializes under their @SerializedName keys: user id, origin,
 * language, and offset/limit paging. Origin and language start with fixed defaults.
 */
package org.valrito.noorlib.app.net.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseRequest implements Serializable {

    @SerializedName("userId")
    private String userId;

    @SerializedName("origin")
    private String origin = "noorlib.mobile.app";

    @SerializedName("language")
    private String language = "fa";

    @SerializedName("offset")
    private int offset;

    @SerializedName("limit")
    private int limit;

    public BaseRequest() {
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Sets only the paging fields; userId stays null, and origin and language keep their defaults.
     */
    public BaseRequest(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }
}
