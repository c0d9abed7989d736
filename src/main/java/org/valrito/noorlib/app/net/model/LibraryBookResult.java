/*
 * Holds a list of library books built by Gson, each with its creators, a thumbnail path, and flags
 * saying whether image or text content exists and may be downloaded. These books are plain
 * Serializable objects, unlike the Parcelable books of the content search result, and carry no
 * snippets or match counts.
 */
package org.valrito.noorlib.app.net.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.valrito.android.net.Origins;
import org.valrito.noorlib.app.net.Model;

public class LibraryBookResult implements Serializable {

    @SerializedName("resultList")
    private List<Book> resultList;

    @SerializedName("facetList")
    private List<Model.Facet> facetList;


    public final List<Book> getResultList() {
        return resultList;
    }


    public static class Book implements Serializable {

        @SerializedName("bookId")
        private int bookId;

        @SerializedName("title")
        private String title;

        @SerializedName("thumbnailUrl")
        private String thumbnailUrl;

        @SerializedName("creatorList")
        private List<Creator> creatorList;

        /**
         * Content flags and download-permission flags are separate, so a book can report content
         * while lacking permission to download it. Gson leaves any absent flag false.
         */
        @SerializedName("hasImageContent")
        private boolean hasImageContent;

        @SerializedName("hasImageDownloadPermission")
        private boolean hasImageDownloadPermission;

        @SerializedName("hasTextContent")
        private boolean hasTextContent;

        @SerializedName("hasTextDownloadPermission")
        private boolean hasTextDownloadPermission;


        public final int getBookId() {
            return bookId;
        }

        public final List<Creator> getCreatorList() {
            return creatorList;
        }

        public final String getThumbnailUrl() {
            // Null when no thumbnail was sent. Otherwise the relative path is appended to the
            // Origins.of string with no separator, so "/b/4.png" comes back as that origin plus
            // "/b/4.png".
            return thumbnailUrl == null ? null : Origins.of("https://library-api.example/presentation/api/v2") + thumbnailUrl;
        }

        public final String getTitle() {
            return title;
        }

        public final boolean hasImageContent() {
            return hasImageContent;
        }

        public final boolean hasImageDownloadPermission() {
            return hasImageDownloadPermission;
        }

        public final boolean hasTextContent() {
            return hasTextContent;
        }

        public final boolean hasTextDownloadPermission() {
            return hasTextDownloadPermission;
        }


        public static class Creator implements Serializable {

            @SerializedName("id")
            private int id;

            @SerializedName("name")
            private String name;

            @SerializedName("role")
            private String role;


            public final String getName() {
                return name;
            }
        }
    }
}
