/*
 * Gson model grouping download requests by book: the first volume's id, title, creators and small
 * cover URL, the book group title, and the list of requested sections. FirstVolumeInfo is a static
 * nested class, so Gson can build it without an outer instance.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.valrito.noorlib.app.net.inputmodel.DownloadRequestDetail;
import org.valrito.noorlib.app.net.model.BookCreator;

/**
 * downloadList holds the sections already requested from the book.
 */
public class DownloadListBasedOnBook {
    @SerializedName("firstVolumeInfo")
    public FirstVolumeInfo firstVolumeInfo;
    @SerializedName("bookGroupTitle")
    public String bookGroupTitle;
    @SerializedName("downloadList")
    public List<DownloadRequestDetail.Section> downloadList;

    public static class FirstVolumeInfo {
        @SerializedName("bookId")
        public int bookId;
        @SerializedName("bookTitle")
        public String bookTitle;
        @SerializedName("creatorList")
        public List<BookCreator> creatorList;
        @SerializedName("smallCoverImageUrl")
        public String smallCoverImageUrl;
    }
}
