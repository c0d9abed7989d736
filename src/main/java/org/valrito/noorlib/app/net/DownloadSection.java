/*
 * Serializable Gson model of one selected page range: volume, section, first page and last page.
 * It has only setters, since it is filled on the client and sent in CheckConditionRequest's
 * selectedSections list.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DownloadSection implements Serializable {
    @SerializedName("volumeNumber")
    private int volumeNumber;
    @SerializedName("sectionNumber")
    private int sectionNumber;
    @SerializedName("fromPage")
    private int fromPage;
    @SerializedName("toPage")
    private int toPage;

    public final void setFromPage(final int fromPage) {
        this.fromPage = fromPage;
    }

    public final void setSectionNumber(final int sectionNumber) {
        this.sectionNumber = sectionNumber;
    }

    public final void setToPage(final int toPage) {
        this.toPage = toPage;
    }

    public final void setVolumeNumber(final int volumeNumber) {
        this.volumeNumber = volumeNumber;
    }
}
