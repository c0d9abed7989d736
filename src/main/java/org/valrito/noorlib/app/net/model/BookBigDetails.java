/*
 * Holds a book's full detail record as Gson fills it from the JSON keys named in each
 * @SerializedName, and hands it out through read-only getters. Some getters derive their value
 * rather than returning a field. The cover path is joined to an API origin, the last visited page
 * falls back to 0, and the publisher is taken from the first list entry.
 */
package org.valrito.noorlib.app.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.valrito.android.net.Origins;
import org.valrito.noorlib.app.net.PageInfo;

public class BookBigDetails implements Serializable {

    @SerializedName("bookId")
    private int bookId;

    @SerializedName("bookTitle")
    private String bookTitle;

    @SerializedName("cover")
    private String cover;

    @SerializedName("creators")
    private List<BookCreator> creators;

    @SerializedName("publishers")
    private List<BookPublisher> publishers;

    @SerializedName("publishYears")
    private List<BookPublishYear> publishYears;

    @SerializedName("subjectList")
    private List<BookSubject> subjectList;

    /**
     * Declared as List<Object>, so Gson leaves each element in its generic form (map, list, string
     * or double).
     */
    @SerializedName("languageList")
    private List<Object> languageList;

    /**
     * The JSON key is isMultiVolume but the field is multiVolume. Gson binds by the annotation, so
     * the field may be renamed but the annotation string must stay.
     */
    @SerializedName("isMultiVolume")
    private boolean multiVolume;

    @SerializedName("numberOfVolumes")
    private int numberOfVolumes;

    @SerializedName("pageCount")
    private int pageCount;

    @SerializedName("hasImageContent")
    private boolean hasImageContent;

    @SerializedName("hasTextContent")
    private boolean hasTextContent;

    @SerializedName("publishPlace")
    private String publishPlace;

    @SerializedName("visitCount")
    private int visitCount;

    @SerializedName("lastPageVisitedInfo")
    private PageInfo lastPageVisitedInfo;


    /**
     * Returns the full url of book's cover.
     */
    public final String getCoverUrl() {
        // Plain string concatenation with no separator inserted. A cover of "/c/12.jpg" yields the
        // Origins.of string followed directly by "/c/12.jpg". A missing cover stays null.
        return cover == null ? null : Origins.of("https://library-api.example/presentation/api/v2") + cover;
    }

    /**
     * Returns creators of the book.
     */
    public final List<BookCreator> getCreators() {
        return creators;
    }

    public final int getBookId() {
        return bookId;
    }

    public final int getNumberOfVolumes() {
        return numberOfVolumes;
    }

    public final int getPageCount() {
        return pageCount;
    }

    /**
     * The page last visited, for books listed as the user's visited books; 0 otherwise.
     */
    public final int getPageNumber() {
        return lastPageVisitedInfo == null ? 0 : lastPageVisitedInfo.getPageNumber();
    }

    /**
     * The first publisher's name, or null when none is listed.
     */
    public final String getPublisher() {
        return publishers == null || publishers.isEmpty() ? null : publishers.get(0).getPublisherName();
    }

    public final String getBookTitle() {
        return bookTitle;
    }

    public final boolean hasImageContent() {
        return hasImageContent;
    }

    public final boolean hasTextContent() {
        return hasTextContent;
    }
}
