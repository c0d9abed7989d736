/*
 * Mutable book position made of a book id, section id and page number, mapped to and from JSON
 * under the same field names. It can be built empty for Gson or with all three values at once, and
 * each part can be changed afterwards through its setter.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

public class PageInfo {
    @SerializedName("bookId")
    private int bookId;
    @SerializedName("sectionId")
    private int sectionId;
    @SerializedName("pageNumber")
    private int pageNumber;

    public PageInfo() {
    }

    public PageInfo(int bookId, int sectionId, int pageNumber) {
        this.bookId = bookId;
        this.sectionId = sectionId;
        this.pageNumber = pageNumber;
    }

    public int getBookId() {
        return bookId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    public String toString() {
        // Compact debug form with a leading space; for bookId 12, sectionId 3 and pageNumber 45 it
        // yields " b: 12 s: 3 p: 45".
        return " b: " + bookId +
               " s: " + sectionId +
               " p: " + pageNumber;
    }
}
