/*
 * Represents one search hit, either mapped by Gson from JSON or built through the constructor, and
 * derives a cover image URL from it. The URL rule depends on type: for "special-authors" it is
 * built from the numeric id, otherwise from the relative cover path. The nested Creator type holds
 * each creator's name, role and related data, and SearchItemListInputModel reuses it for its own
 * creator list.
 */
package org.valrito.noorlib.app.net.inputmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.valrito.android.net.Origins;

public class SearchInputModel implements Serializable {

    public class Creator implements Serializable {

        @SerializedName("name")
        private String name;
        @SerializedName("creatorId")
        private int creatorId;
        @SerializedName("role")
        private String role;
        @SerializedName("isMain")
        private boolean isMain;
        @SerializedName("deathCenturies")
        private List<Object> deathCenturies;
        @SerializedName("wikiNoorUrl")
        private String wikiNoorUrl;
        @SerializedName("localize")
        private List<Object> localize;

        public String getName() {
            return name;
        }

        public String getRole() {
            return role;
        }
    }

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("hasImageContent")
    private boolean hasImageContent;

    @SerializedName("hasTextContent")
    private boolean hasTextContent;

    @SerializedName("bookId")
    private String bookId;

    @SerializedName("link")
    private String link;

    @SerializedName("cover")
    private String cover;

    @SerializedName("languages")
    private List<String> languages;

    @SerializedName("publishers")
    private List<Object> publishers;

    @SerializedName("creators")
    private List<SearchInputModel.Creator> creators;

    @SerializedName("title")
    private String title;

    @SerializedName("snippetList")
    private List<SnippetInputModel> snippetList;

    @SerializedName("matchListTotalCount")
    private int matchListTotalCount;

    @SerializedName("type")
    private String type;

    @SerializedName("thumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("isMultiVolume")
    private boolean isMultiVolume;

    @SerializedName("numberOfVolumes")
    private int numberOfVolumes;


    /**
     * Sets only seven fields; id stays 0 and cover, name and the rest stay null or false. The raw
     * ArrayList and List parameters are assigned without element checks, so their contents must
     * already be SnippetInputModel and Creator objects.
     */
    public SearchInputModel(int matchListTotalCount, String bookId, String title, ArrayList snippetList, List creators, String thumbnailUrl, String type) {
        this.bookId = bookId;
        this.creators = creators;
        this.matchListTotalCount = matchListTotalCount;
        this.title = title;
        this.snippetList = snippetList;
        this.thumbnailUrl = thumbnailUrl;
        this.type = type;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCoverUrl() {
        String coverUrl = null;
        // type must be non-null, since equals is called on it; setType can switch which branch
        // runs.
        if (type.equals("special-authors")) {
            // Author images are named by the id left-padded with zeros to five digits
            StringBuilder numStringBuilder = new StringBuilder(String.valueOf(id));
            // For id 42 the text "42" gets three zeros, giving "NUR00042.jpg"; an id of five or
            // more digits gives a count of zero or less and is used unpadded, e.g.
            // "NUR123456.jpg". An instance made by the constructor has id 0 and gets
            // "NUR00000.jpg".
            int nurZeroCounter = 5 - String.valueOf(id).length();
            if (nurZeroCounter > 0) {
                for (int i = 0; i < nurZeroCounter; i++) {
                    numStringBuilder.insert(0, "0");
                }
            }
            coverUrl = Origins.of("https://wiki.example/w/images/NUR" + numStringBuilder + ".jpg");

        } else if (cover != null && !cover.equals("null")) {
            coverUrl = Origins.of("https://library.example/presentation/api/v2" + cover);
        }

        return coverUrl;
    }

    public List<Creator> getCreators() {
        return creators;
    }

    public int getId() {
        return id;
    }

    public int getMatchListTotalCount() {
        return matchListTotalCount;
    }

    public String getName() {
        return name;
    }

    public List<SnippetInputModel> getSnippetList() {
        return snippetList;
    }

    public String getTitle() {
        return title;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
