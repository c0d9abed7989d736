/*
 * Gson-mapped result of a text similarity search: one paragraph's location (book, section,
 * paragraph id, page, volume), its plain text, the book and section titles, and a float score.
 * Fields missing from the JSON read as 0 or null.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

public class TextSimilarity {

    @SerializedName("bookId")
    private int bookId;

    @SerializedName("sectionId")
    private int sectionId;

    @SerializedName("paragId")
    private int paragId;

    @SerializedName("pageNumber")
    private int pageNumber;

    @SerializedName("bookTitle")
    private String bookTitle;

    @SerializedName("sectionTitle")
    private String sectionTitle;

    @SerializedName("paragPlainText")
    private String paragPlainText;

    @SerializedName("volumeNumber")
    private int volumeNumber;

    @SerializedName("creatorGhamariCentury")
    private int creatorGhamariCentury;

    @SerializedName("internalId")
    private int internalId;

    /**
     * Kept as the server sends it; nothing here orders or bounds the score.
     */
    @SerializedName("score")
    private float score;

    public TextSimilarity() {
    }


    public int getBookId() {
        return bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public String getParagPlainText() {
        return paragPlainText;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getVolumeNumber() {
        return volumeNumber;
    }
}
