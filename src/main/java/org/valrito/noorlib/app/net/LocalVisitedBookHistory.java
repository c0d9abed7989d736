/*
 * Plain holder of one visited book page: book, section, volume and page numbers, HTML and PDF
 * flags, visit time, and book details such as creator, title, cover, publisher and language.
 */
package org.valrito.noorlib.app.net;

import org.valrito.noorlib.app.net.model.BookCreator;

public class LocalVisitedBookHistory {
    public int bookId;
    public int sectionId;
    public int volumeNumber;
    public int pageNumber;
    public boolean isHtml;
    public boolean isPdf;
    public long visitTime;
    public BookCreator creator;
    public String bookTitle;
    public String coverImageUrl;
    public String publisher;
    public String language;
    public int volumeCount;
    public int pageCount;
    public boolean isFavorite;
    public boolean isDownloaded;
}
