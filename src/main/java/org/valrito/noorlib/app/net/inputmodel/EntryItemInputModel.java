/*
 * Maps one dictionary entry as nested lists: the entry has a parent string and books, each book
 * has a title, an id and description items, each description item has a link and words, and each
 * word has an id, title and description text. Gson fills every level from its annotated keys;
 * absent keys leave lists null.
 */
package org.valrito.noorlib.app.net.inputmodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EntryItemInputModel {
    @SerializedName("parent")
    private String parent;

    public String getParent() {
        return parent;
    }

    public List<BookListItem> getBookList() {
        return bookList;
    }

    @SerializedName("bookList")
    private List<BookListItem> bookList;

    public class BookListItem {
        @SerializedName("bookTitle")
        private String bookTitle;
        @SerializedName("bookId")
        private int bookId;
        /**
         * Read from the JSON key "discriptionList"; the quoted key, not the field name, decides
         * what Gson reads.
         */
        @SerializedName("discriptionList")
        private List<DescriptionListItem> descriptionList;

        public String getBookTitle() {
            return bookTitle;
        }

        public int getBookId() {
            return bookId;
        }

        public List<DescriptionListItem> getDescriptionList() {
            return descriptionList;
        }

    }

    public class DescriptionListItem {
        @SerializedName("noorLibLink")
        private String noorLibLink;
        @SerializedName("wordList")
        private List<WordListItem> wordList;

        public List<WordListItem> getWordList() {
            return wordList;
        }
    }

    public class WordListItem {
        @SerializedName("wordId")
        private String wordId;
        @SerializedName("title")
        private String title;
        @SerializedName("discription")
        private String description;

        public String getDescription() {
            return description;
        }
    }
}
