/*
 * Request body for the general book search, serialized by Gson. Both constructors fix the source,
 * the details display type, grouping by book, and a page size of 20; the longer constructor also
 * fills the filter fields. Grouping, sort order and creator century can then be changed through
 * setters, while facetKey is a public list that callers assign directly.
 */
package org.valrito.noorlib.app.net.model.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.valrito.noorlib.app.net.Model;

public class SearchRequest implements Serializable {

    @SerializedName("origin")
    private String origin = "noorlib.mobile.app";
    @SerializedName("language")
    private String language;
    @SerializedName("source")
    private String source;
    @SerializedName("sp.display_type")
    private String displayType;
    @SerializedName("query")
    private String query;
    @SerializedName("sp.grouping")
    private String grouping;
    @SerializedName("page_number")
    private int pageNumber;
    @SerializedName("page_size")
    private int pageSize;
    @SerializedName("sp.congress_ids")
    private String congressIds;
    @SerializedName("book_publisher")
    private String bookPublisher;
    @SerializedName("book_language")
    private String bookLanguage;
    @SerializedName("creator_century")
    private String creatorCentury;
    @SerializedName("book_content")
    private String bookContent;
    /**
     * Nothing in this class sets this list, so it stays null unless a caller assigns it.
     */
    @SerializedName("facet_key")
    public List<Model.SelectedFacet> facetKey;
    @SerializedName("sort_by")
    private String sortBy;

    /**
     * Short form for a plain query: congressIds, bookPublisher, bookLanguage, bookContent,
     * creatorCentury and sortBy all stay null.
     */
    public SearchRequest(String query, int page, String language) {
        this.language = language;
        source = "noorlib-book";
        displayType = "details";
        this.query = query;
        grouping = "book";
        pageNumber = page;
        pageSize = 20;
    }

    /**
     * Filter arguments are stored as given, so a null argument leaves its key null.
     */
    public SearchRequest(String query, int pageNumber, String congressIds, String bookPublisher, String bookLanguage, String bookContent, String language) {
        this.language = language;
        source = "noorlib-book";
        displayType = "details";
        this.query = query;
        grouping = "book";
        this.pageNumber = pageNumber;
        pageSize = 20;
        this.congressIds = congressIds;
        this.bookPublisher = bookPublisher;
        this.bookLanguage = bookLanguage;
        this.bookContent = bookContent;
    }

    public final void setCreatorCentury(String creatorCentury) {
        this.creatorCentury = creatorCentury;
    }

    /**
     * Replaces the "book" grouping that both constructors set.
     */
    public final void setGrouping(String grouping) {
        this.grouping = grouping;
    }

    public final void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }
}
