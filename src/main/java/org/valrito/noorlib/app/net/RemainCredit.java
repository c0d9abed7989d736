/*
 * Gson-mapped snapshot of remaining allowances: pages the user can still study, PDF and HTML pages
 * still downloadable, and the end date of free study. The three counts have getters and read 0
 * when the JSON omits them.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RemainCredit {
    @SerializedName("numberOfPageCanStudy")
    private int numberOfPageCanStudy;

    @SerializedName("numberOfPdfPageCanDownload")
    private int numberOfPdfPageCanDownload;

    @SerializedName("numberOfHtmlPageCanDownload")
    private int numberOfHtmlPageCanDownload;

    /**
     * Parsed by Gson's Date handling, so the JSON text must be in a format that adapter accepts.
     */
    @SerializedName("freeStudyEndDate")
    private Date freeStudyEndDate;

    public int getNumberOfPageCanStudy() {
        return numberOfPageCanStudy;
    }

    public int getNumberOfPdfPageCanDownload() {
        return numberOfPdfPageCanDownload;
    }

    public int getNumberOfHtmlPageCanDownload() {
        return numberOfHtmlPageCanDownload;
    }
}
