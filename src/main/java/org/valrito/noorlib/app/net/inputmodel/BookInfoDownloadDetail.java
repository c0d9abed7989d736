/*
 * Carries a book's id, title, creators and relative cover path as Gson reads them from the
 * annotated keys, and turns the path into a full cover URL. It is Serializable so it can travel
 * inside a serialized DownloadRequestDetail, which succeeds only if the creators list and its
 * BookCreator elements are serializable as well.
 */
package org.valrito.noorlib.app.net.inputmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.valrito.android.net.Origins;
import org.valrito.noorlib.app.net.model.BookCreator;

public class BookInfoDownloadDetail implements Serializable {
    @SerializedName("bookId")
    private int bookId;
    @SerializedName("cover")
    private String cover;
    @SerializedName("creators")
    private List<BookCreator> creators;
    @SerializedName("bookTitle")
    private String bookTitle;

    public int getBookId() {
        return bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public List<BookCreator> getCreators() {
        return creators;
    }


    /**
     * cover is appended as it is, so it must start with "/"; "/f/9.jpg" gives
     * ".../api/v2/f/9.jpg". A null cover gives null.
     */
    public String getCoverUrl() {
        return cover == null ? null : Origins.of("https://library.example/presentation/api/v2").concat(cover);
    }
}
