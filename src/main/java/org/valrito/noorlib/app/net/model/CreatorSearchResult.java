/*
 * Holds a creator search result built by Gson: the matching creators, each with its id, title and
 * number of books, plus the facets returned with them. Both lists are handed out as Gson built
 * them and are null when their keys are absent.
 */
package org.valrito.noorlib.app.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.valrito.noorlib.app.net.Model;

public class CreatorSearchResult implements Serializable {

    @SerializedName("resultList")
    private List<Creator> resultList;

    @SerializedName("facetList")
    private List<Model.Facet> facetList;


    public final List<Creator> getResultList() {
        return resultList;
    }

    public final List<Model.Facet> getFacetList() {
        return facetList;
    }


    public static class Creator implements Serializable {

        @SerializedName("creatorId")
        private int creatorId;

        @SerializedName("title")
        private String title;

        @SerializedName("booksCount")
        private int booksCount;


        public final int getBooksCount() {
            return booksCount;
        }

        public final String getTitle() {
            return title;
        }

        public final int getCreatorId() {
            return creatorId;
        }
    }
}
