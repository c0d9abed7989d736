/*
 * Maps one entry of a search result list, which can be a single item (book id, title, snippets,
 * creators, type, counts and flags) or a group whose itemList holds further SearchInputModel hits.
 * Gson fills each field from its annotated key and leaves missing ones null, 0 or false, so
 * callers must expect null lists. The explicit no-argument constructor is the one Gson can use.
 */
package org.valrito.noorlib.app.net.inputmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchItemListInputModel implements Serializable {

    public SearchItemListInputModel() {
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public List<SnippetInputModel> getSnippetList() {
        return snippetList;
    }

    public SnippetInputModel getSnippet() {
        return snippet;
    }

    @SerializedName("snippetList")
    private List<SnippetInputModel> snippetList;
    /**
     * The single snippet and the snippet list map separate keys, so one can be set while the other
     * is null.
     */
    @SerializedName("snippet")
    private SnippetInputModel snippet;
    @SerializedName("bookId")
    private String bookId;
    @SerializedName("title")
    private String title;
    @SerializedName("name")
    private String name;
    @SerializedName("link")
    private String link;
    @SerializedName("cover")
    private String cover;
    @SerializedName("languages")
    private List<String> languages;
    @SerializedName("publishers")
    private List<Object> publishers;
    /**
     * Read from "creatorList", while SearchInputModel reads the same Creator type from "creators";
     * the two keys are not interchangeable.
     */
    @SerializedName("creatorList")
    private List<SearchInputModel.Creator> creatorList;
    @SerializedName("type")
    private String type;
    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;
    @SerializedName("matchListTotalCount")
    private int matchListTotalCount;
    @SerializedName("moreResultsLinkTitle")
    private String moreResultsLinkTitle;
    @SerializedName("moreResultsLinkTargetUrl")
    private String moreResultsLinkTargetUrl;
    @SerializedName("numberOfVolumes")
    private int numberOfVolumes;
    @SerializedName("hasImageContent")
    private boolean hasImageContent;
    @SerializedName("hasTextContent")
    private boolean hasTextContent;
    @SerializedName("isMultiVolume")
    private boolean isMultiVolume;
    /**
     * Nested hits, each a SearchInputModel whose cover URL depends on its own type.
     */
    @SerializedName("itemList")
    private List<SearchInputModel> itemList;

    public int getMatchListTotalCount() {
        return matchListTotalCount;
    }

    public String getBookId() {
        return bookId;
    }

    public List<SearchInputModel.Creator> getCreatorList() {
        return creatorList;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<SearchInputModel> getItemList() {
        return itemList;
    }
}
