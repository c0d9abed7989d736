package org.valrito.noorlib.app.widget.searchview;

import com.google.gson.annotations.SerializedName;

/**
 * class for storing search history items
 */
public class History {

    /**
     * These keys name the stored fields. Renaming the Java fields is harmless, but changing these
     * strings stops previously saved history from being read.
     */
    @SerializedName("phrase")
    private String phrase;

    @SerializedName("date")
    private long date;

    /**
     * Constructs a new history item with given arguments
     */
    public History(String phrase, long date) {
        super();
        this.phrase = phrase;
        this.date = date;
    }

    /**
     * get search date of this item
     *
     * @return the date
     */
    public final long getDate() {
        return date;
    }

    /**
     * get search phrase of this item
     *
     * @return the search phrase
     */
    public final String getPhrase() {
        return phrase;
    }

    @Override
    public final boolean equals(Object o) {
        // Items are equal when their phrases match ignoring case. The date is not compared.
        return o instanceof History && phrase.equalsIgnoreCase(((History) o).phrase);
    }
}
