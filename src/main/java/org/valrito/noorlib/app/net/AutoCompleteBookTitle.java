/*
 * Gson model for one book-title autocomplete suggestion, read from the JSON key title.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

public class AutoCompleteBookTitle {
    @SerializedName("title")
    public String title;
}
