/*
 * Maps one search response: the result items, a total result count and the facet list, each read
 * by Gson from its annotated key.
 */
package org.valrito.noorlib.app.net.inputmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.valrito.noorlib.app.net.Model;

public class DynamicSearchResult {
    @SerializedName("resultList")
    private List<SearchItemListInputModel> resultList;
    @SerializedName("resultListTotalCount")
    private int resultListTotalCount;
    @SerializedName("facetList")
    private List<Model.Facet> facetList;

    /**
     * Gives Gson a no-argument constructor to create instances with.
     */
    public DynamicSearchResult() {
    }

    public List<Model.Facet> getFacetList() {
        return facetList;
    }

    public List<SearchItemListInputModel> getResultList() {
        return resultList;
    }
}
