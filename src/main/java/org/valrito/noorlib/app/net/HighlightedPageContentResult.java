/*
 * Gson model for a list of highlighted page results, each naming the book, section and page, with
 * the page XML, a word list, a status code and message, and a visit-log id.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HighlightedPageContentResult implements Serializable {
    @SerializedName("resultList")
    public List<HighlightedPageContent> resultList;

    /**
     * A non-static inner class, so each instance refers to an enclosing result; only the word list
     * has a getter, the other fields are set by Gson alone.
     */
    public class HighlightedPageContent implements Serializable {
        @SerializedName("bookId")
        private int bookId;
        @SerializedName("sectionId")
        private int sectionId;
        @SerializedName("pageNumber")
        private int pageNumber;
        @SerializedName("xml")
        private String xml;
        @SerializedName("words")
        private List<String> words;
        @SerializedName("statusCode")
        private int statusCode;
        @SerializedName("message")
        private String message;
        @SerializedName("bookPageVisitLogId")
        private String bookPageVisitLogId;

        public final List<String> getWords() {
            return words;
        }
    }
}
