/*
 * Carries one page of in-book search hits built by Gson: a total hit count and a list of books,
 * each with a single snippet. The snippet locates the match by volume, section and page number and
 * carries the matched text. Callers walk resultList and read each Book's snippet.
 */
package org.valrito.noorlib.app.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookContentSearchResult implements Serializable {

    /**
     * Sent by the server separately from resultList, so it is not derived from the list's size.
     */
    @SerializedName("resultListTotalCount")
    private int resultListTotalCount;

    @SerializedName("resultList")
    private List<Book> resultList;

    public final int getResultListTotalCount() {
        return resultListTotalCount;
    }

    public final List<Book> getResultList() {
        return resultList;
    }

    public static class Book implements Serializable {

        @SerializedName("bookId")
        private int bookId;

        @SerializedName("title")
        private String title;

        /**
         * Typed as String here, while the snippet's sectionNumber is an int. Only the snippet's
         * int form is exposed.
         */
        @SerializedName("sectionNumber")
        private String sectionNumber;

        @SerializedName("snippet")
        private Snippet snippet;

        @SerializedName("link")
        private String link;

        @SerializedName("type")
        private String type;

        /**
         * Null when the entry had no snippet key, since Gson leaves absent fields at their
         * defaults.
         */
        public final Snippet getSnippet() {
            return snippet;
        }

        public static class Snippet implements Serializable {

            @SerializedName("pageNumber")
            private int pageNumber;

            @SerializedName("sectionNumber")
            private int sectionNumber;

            @SerializedName("volumeNumber")
            private int volumeNumber;

            @SerializedName("text")
            private String text;

            @SerializedName("hierarchyToc")
            private String hierarchyToc;

            @SerializedName("sectionTitle")
            private String sectionTitle;

            public final int getPageNumber() {
                return pageNumber;
            }

            public final int getSectionNumber() {
                return sectionNumber;
            }

            public final String getText() {
                return text;
            }

            public final int getVolumeNumber() {
                return volumeNumber;
            }

            public final String getSectionTitle() {
                return sectionTitle;
            }
        }
    }
}
