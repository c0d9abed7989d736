/*
 * Gson model for one paragraph of book text, with its number, id, table-of-contents position and
 * lists of related paragraph and hadith ids.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookParagData {
    @SerializedName("paragNumber")
    private int paragNumber;
    @SerializedName("paragId")
    private int paragId;
    @SerializedName("tocNumber")
    private int tocNumber;
    @SerializedName("paragText")
    private String paragText;
    @SerializedName("relatedParagIdList")
    private List<Object> relatedParagIdList;
    @SerializedName("relatedHadithIdList")
    private List<Object> relatedHadithIdList;

    /**
     * Leaves an empty string rather than null, so later reads of the text see no content without a
     * null check.
     */
    public final void clearParagText() {
        paragText = "";
    }
}
