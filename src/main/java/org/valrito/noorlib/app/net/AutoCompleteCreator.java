/*
 * Gson model for one creator suggestion: its numeric creatorId and its fullName text.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

public class AutoCompleteCreator {
    @SerializedName("creatorId")
    public int creatorId;
    @SerializedName("fullName")
    public String fullName;
}
