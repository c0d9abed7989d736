/*
 * Gson-mapped, Serializable match record: a book title, book id, link and a list of Snippet
 * entries, each holding text, link details and integer page and section numbers. The outer record
 * and its snippets are filled together from one JSON object, the snippets coming from the
 * "snippetList" array.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OcrSimilarity implements Serializable {

    @SerializedName("title")
    private String title;

    @SerializedName("bookId")
    private String bookId;

    @SerializedName("link")
    private String link;

    @SerializedName("snippetList")
    private List<Snippet> snippets;

    public OcrSimilarity() {
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * Returns the deserialized list itself, or null when the JSON had no snippetList.
     */
    public List<Snippet> getSnippets() {
        return snippets;
    }

    public String getTitle() {
        return title;
    }

    /**
     * One matched passage; page and section read 0 when absent from the JSON.
     */
    public static class Snippet implements Serializable {

        @SerializedName("text")
        private String text;

        @SerializedName("linkTitle")
        private String linkTitle;

        @SerializedName("linkTargetUrl")
        private String linkTargetUrl;

        @SerializedName("page")
        private int page;

        @SerializedName("section")
        private int section;

        public Snippet() {
        }

        public int getPage() {
            return page;
        }

        public int getSection() {
            return section;
        }

        public String getText() {
            return text;
        }
    }
}
