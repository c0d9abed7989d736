/*
 * Holds one book visit as Gson maps it to and from JSON: book and volume metadata, publisher,
 * creators, content and download flags, the visit date and the last page seen. Gson fills each
 * annotated field from the key its annotation names, and a key absent from the JSON leaves the
 * field at its Java default (0, false or null). Callers adjust an entry with the setters, can flag
 * it as device-held with markAsLocal, and read back the title, date, page info and a cover URL
 * derived from the small cover path.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import org.valrito.android.net.Origins;
import org.valrito.noorlib.app.net.model.BookCreator;

public class VisitedBook {
    @SerializedName("bookGroupId")
    private int bookGroupId;
    @SerializedName("bookGroupTitle")
    private String bookGroupTitle;

    @SerializedName("hasImageContent")
    private boolean hasImageContent;


    /**
     * This JSON key starts with a capital letter, unlike the others; Gson matches keys
     * case-sensitively, so the quoted annotation must keep that exact spelling.
     */
    @SerializedName("InternalId")
    private String internalId;
    @SerializedName("bookId")
    private int bookId;
    @SerializedName("bookTitle")
    private String bookTitle;
    @SerializedName("smallCoverImageUrl")
    private String smallCoverImageUrl;
    @SerializedName("largeCoverImageUrl")
    private String largeCoverImageUrl;
    @SerializedName("creatorList")
    private List<BookCreator> creatorList;
    @SerializedName("publisherId")
    private int publisherId;
    @SerializedName("publisherName")
    private String publisherName;
    @SerializedName("publishPlace")
    private String publishPlace;
    @SerializedName("publishYear")
    private String publishYear;
    @SerializedName("isMultiVolume")
    private boolean isMultiVolume;
    @SerializedName("volumeNumber")
    private int volumeNumber;
    @SerializedName("numberOfVolumes")
    private int numberOfVolumes;
    @SerializedName("numberOfVolumesUploaded")
    private int numberOfVolumesUploaded;
    @SerializedName("hasInternalImage")
    private boolean hasInternalImage;
    @SerializedName("hasTextContent")
    private boolean hasTextContent;
    @SerializedName("hasImageContentDownloadPermission")
    private boolean hasImageContentDownloadPermission;
    @SerializedName("hasTextContentDownloadPermission")
    private boolean hasTextContentDownloadPermission;
    @SerializedName("wikiNoorUrl")
    private String wikiNoorUrl;
    @SerializedName("visitDate")
    private Date visitDate;

    @SerializedName("lastPageVisitedInfo")
    private PageInfo lastPageVisitedInfo;

    @SerializedName("language")
    private String language;
    @SerializedName("pageCount")
    private int pageCount;
    /**
     * Has no annotation, so with Gson's default settings its key is the field name "local"; it is
     * false until markAsLocal sets it, and nothing here sets it back.
     */
    private boolean local;

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setCreatorList(List<BookCreator> creatorList) {
        this.creatorList = creatorList;
    }

    public void setHasImageContent(boolean hasImageContent) {
        this.hasImageContent = hasImageContent;
    }

    public void setHasImageContentDownloadPermission(boolean hasImageContentDownloadPermission) {
        this.hasImageContentDownloadPermission = hasImageContentDownloadPermission;
    }

    public void setHasTextContent(boolean hasTextContent) {
        this.hasTextContent = hasTextContent;
    }

    public void setHasTextContentDownloadPermission(boolean hasTextContentDownloadPermission) {
        this.hasTextContentDownloadPermission = hasTextContentDownloadPermission;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastPageVisitedInfo(PageInfo lastPageVisitedInfo) {
        this.lastPageVisitedInfo = lastPageVisitedInfo;
    }

    public void setNumberOfVolumes(int numberOfVolumes) {
        this.numberOfVolumes = numberOfVolumes;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public void setSmallCoverImageUrl(String smallCoverImageUrl) {
        this.smallCoverImageUrl = smallCoverImageUrl;
    }

    public void setVisitDate(Date visitDate) {
        this.visitDate = visitDate;
    }


    public PageInfo getLastPageVisitedInfo() {
        return lastPageVisitedInfo;
    }


    /**
     * With Gson's default settings a null field is left out when the object is written back to
     * JSON.
     */
    public void clearWikiNoorUrl() {
        this.wikiNoorUrl = null;
    }

    /**
     * Marks the entry as taken from the history kept on the device.
     */
    public void markAsLocal() {
        this.local = true;
    }

    // Rebases the stored cover path onto the API file endpoint when it contains exactly one "file" segment
    public String getCoverImageUrl() {
        // smallCoverImageUrl must be non-null, since split is called on it directly. The split is
        // on the literal text "file": "/img/file/7.jpg" gives "/img/" and "/7.jpg", so the URL
        // becomes ".../api/v2/file/7.jpg" before Origins.of. Trailing empty parts are dropped, so
        // a path ending in "file" yields one part and is returned unchanged.
        String[] strings = smallCoverImageUrl.split("file");
        String result;
        if (strings.length == 2) {
            result = Origins.of("https://library.example/presentation/api/v2/file" + strings[1]);
        } else {
            // A path with no "file", or with it more than once (e.g. "/file/profile.jpg", which
            // splits into three parts), passes through as stored.
            result = smallCoverImageUrl;
        }
        return result;
    }

    public Date getVisitDate() {
        return visitDate;
    }

}
