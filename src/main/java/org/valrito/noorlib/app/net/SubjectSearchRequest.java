/*
 * Request body for a subject search: congress ids, selected facets and a page number, with a fixed
 * page size of 20, the app origin, a language and the display type "tiles".
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubjectSearchRequest {

    /**
     * Keys with the "sp." prefix, and "Language", are sent exactly as written, so renaming the
     * Java fields does not change the JSON.
     */
    @SerializedName("sp.congress_ids")
    public String congressIds;

    @SerializedName("selectedFacetList")
    public List<Model.SelectedFacet> selectedFacets;

    /**
     * The constructor never sets offset, so it stays 0 unless a caller assigns it; the paging
     * position comes from pageNumber.
     */
    @SerializedName("offset")
    public int offset;

    @SerializedName("page_number")
    private int pageNumber;

    @SerializedName("limit")
    public int limit;

    @SerializedName("sp.display_type")
    private String displayType;

    @SerializedName("Language")
    private String language;

    @SerializedName("origin")
    public String origin;


    public SubjectSearchRequest(String language, String congressIds, List<Model.SelectedFacet> selectedFacets, int pageNumber) {
        this.congressIds = congressIds;
        this.selectedFacets = selectedFacets;
        this.pageNumber = pageNumber;
        this.limit = 20;
        this.origin = "noorlib.mobile.app";
        this.language = language;
        this.displayType = "tiles";
    }

}
