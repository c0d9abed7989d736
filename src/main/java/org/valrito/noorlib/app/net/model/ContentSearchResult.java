/*
 * Holds a content search result as Gson builds it: matching books plus facets, each book carrying
 * its creators and the text snippets that matched. Book and its nested Creator and Snippet also
 * implement Parcelable so they can be handed between Android components. Each writeToParcel writes
 * fields in a fixed order, and the matching Parcel constructor reads them back in that same order.
 * The thumbnail getter joins an API origin to the relative path the server sent.
 */
package org.valrito.noorlib.app.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.valrito.android.net.Origins;
import org.valrito.noorlib.app.net.Model;

public class ContentSearchResult implements Serializable {

    @SerializedName("resultListTotalCount")
    private int resultListTotalCount;

    @SerializedName("resultList")
    private List<Book> resultList;

    @SerializedName("facetList")
    private List<Model.Facet> facetList;


    public final List<Book> getResultList() {
        return resultList;
    }

    public static class Book implements Parcelable {

        @SerializedName("bookId")
        private int bookId;

        @SerializedName("title")
        private String title;

        @SerializedName("thumbnailUrl")
        private String thumbnailUrl;

        @SerializedName("creatorList")
        private List<Creator> creatorList;

        @SerializedName("hasImageContent")
        private boolean hasImageContent;

        @SerializedName("hasImageDownloadPermission")
        private boolean hasImageDownloadPermission;

        @SerializedName("hasTextContent")
        private boolean hasTextContent;

        @SerializedName("hasTextDownloadPermission")
        private boolean hasTextDownloadPermission;

        @SerializedName("matchListTotalCount")
        private int matchListTotalCount;

        @SerializedName("snippetList")
        private List<Snippet> snippetList;


        public final int getBookId() {
            return bookId;
        }

        public final List<Creator> getCreatorList() {
            return creatorList;
        }

        public final int getMatchListTotalCount() {
            return matchListTotalCount;
        }

        public final List<Snippet> getSnippetList() {
            return snippetList;
        }

        public final String getThumbnailUrl() {
            // Null stays null. Otherwise no separator is inserted, so a thumbnail of "/t/7.jpg"
            // comes back as the Origins.of string followed directly by "/t/7.jpg".
            return thumbnailUrl == null ? null : Origins.of("https://library-api.example/presentation/api/v2") + thumbnailUrl;
        }

        public final String getTitle() {
            return title;
        }


        /**
         * Reads in exactly the order writeToParcel writes: id, title, creators, the four flags,
         * thumbnail, match count, snippets. A change to one side must be mirrored on the other, or
         * every later field is read from the wrong position.
         */
        public Book(final Parcel in) {
            bookId = in.readInt();
            title = in.readString();
            creatorList = in.createTypedArrayList(Creator.CREATOR);
            // Booleans travel as single bytes, 1 for true and 0 for false. Any non-zero byte reads
            // back as true.
            hasImageContent = in.readByte() != 0;
            hasImageDownloadPermission = in.readByte() != 0;
            hasTextContent = in.readByte() != 0;
            hasTextDownloadPermission = in.readByte() != 0;
            // The relative path is parceled, not the full URL, so getThumbnailUrl still prepends
            // the origin after unparceling.
            thumbnailUrl = in.readString();
            matchListTotalCount = in.readInt();
            snippetList = in.createTypedArrayList(Snippet.CREATOR);
        }


        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(bookId);
            dest.writeString(title);
            // writeTypedList accepts a null list, and createTypedArrayList then returns null, so a
            // book without creators round-trips as null.
            dest.writeTypedList(creatorList);
            dest.writeByte((byte) (hasImageContent ? 1 : 0));
            dest.writeByte((byte) (hasImageDownloadPermission ? 1 : 0));
            dest.writeByte((byte) (hasTextContent ? 1 : 0));
            dest.writeByte((byte) (hasTextDownloadPermission ? 1 : 0));
            dest.writeString(thumbnailUrl);
            dest.writeInt(matchListTotalCount);
            dest.writeTypedList(snippetList);
        }

        /**
         * Rebuilds books through the Parcel constructor. newArray only allocates, leaving every
         * slot null.
         */
        public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
            @Override
            public Book createFromParcel(final Parcel in) {
                return new Book(in);
            }

            @Override
            public Book[] newArray(final int size) {
                return new Book[size];
            }
        };

        /**
         * Both Serializable and Parcelable. Its CREATOR must be typed as Book.Creator because
         * inside this class the simple name refers to Parcelable.Creator.
         */
        public static class Creator implements Serializable, Parcelable {

            // Inside this class the simple name Creator means Parcelable.Creator, hence Book.Creator
            public static final Parcelable.Creator<Book.Creator> CREATOR = new Parcelable.Creator<Book.Creator>() {
                @Override
                public Book.Creator createFromParcel(final Parcel in) {
                    return new Book.Creator(in);
                }

                @Override
                public Book.Creator[] newArray(final int size) {
                    return new Book.Creator[size];
                }
            };

            @SerializedName("id")
            private int id;

            @SerializedName("name")
            private String name;

            @SerializedName("role")
            private String role;


            public final String getName() {
                return name;
            }


            /**
             * Reads id, name and role in the order writeToParcel writes them; both sides must
             * change together.
             */
            public Creator(final Parcel in) {
                id = in.readInt();
                name = in.readString();
                role = in.readString();
            }

            @Override
            public final int describeContents() {
                return 0;
            }

            @Override
            public final void writeToParcel(final Parcel dest, final int flags) {
                dest.writeInt(id);
                dest.writeString(name);
                dest.writeString(role);
            }
        }

        /**
         * One matched passage inside a book, located by volume number, section id and page number,
         * with its matched text and a hierarchyToc string.
         */
        public static class Snippet implements Parcelable {

            @SerializedName("pageNumber")
            private int pageNumber;

            @SerializedName("sectionId")
            private int sectionId;

            @SerializedName("text")
            private String text;

            @SerializedName("hierarchyToc")
            private String hierarchyToc;

            @SerializedName("volumeNumber")
            private int volumeNumber;


            public final String getHierarchyToc() {
                return hierarchyToc;
            }

            public final String getText() {
                return text;
            }


            /**
             * Reads hierarchyToc first, following writeToParcel's order rather than the field
             * declaration order. Reordering either side alone shifts every later value.
             */
            public Snippet(final Parcel in) {
                hierarchyToc = in.readString();
                pageNumber = in.readInt();
                sectionId = in.readInt();
                text = in.readString();
                volumeNumber = in.readInt();
            }

            @Override
            public final int describeContents() {
                return 0;
            }

            @Override
            public final void writeToParcel(final Parcel dest, final int flags) {
                dest.writeString(hierarchyToc);
                dest.writeInt(pageNumber);
                dest.writeInt(sectionId);
                dest.writeString(text);
                dest.writeInt(volumeNumber);
            }

            /**
             * Used by createTypedArrayList in Book's Parcel constructor to rebuild each snippet.
             */
            public static final Parcelable.Creator<Snippet> CREATOR = new Parcelable.Creator<Snippet>() {
                @Override
                public Snippet createFromParcel(final Parcel in) {
                    return new Snippet(in);
                }

                @Override
                public Snippet[] newArray(final int size) {
                    return new Snippet[size];
                }
            };
        }
    }
}
