/*
 * Holds one matched text excerpt with where it lies: volume, section and page numbers. Gson fills
 * the fields from their annotated keys, leaving absent numbers at 0.
 */
package org.valrito.noorlib.app.net.inputmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SnippetInputModel implements Serializable {
    @SerializedName("pageNumber")
    private int pageNumber;
    @SerializedName("text")
    private String text;
    @SerializedName("sectionNumber")
    private int sectionNumber;
    @SerializedName("volumeNumber")
    private int volumeNumber;

    public int getPageNumber() {
        return pageNumber;
    }

    public int getSectionNumber() {
        return sectionNumber;
    }

    public String getText() {
        return text;
    }

    public int getVolumeNumber() {
        return volumeNumber;
    }
}
