/*
 * Maps the server's detail record for one download request: its id, time, an estimate of
 * preparation time, content type title, download link, a list of preparation steps, the chosen
 * page sections and a BookInfoDownloadDetail for the book. Gson fills each field from its
 * annotated key, and keys the response lacks leave fields null or 0. The outer class and both
 * inner classes implement Serializable so a whole record can be passed on as one serialized
 * object.
 */
package org.valrito.noorlib.app.net.inputmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DownloadRequestDetail implements Serializable {
    /**
     * As non-static inner classes, each instance holds a hidden reference to its outer
     * DownloadRequestDetail, which Java serialization writes along with it; that works only
     * because the outer class is Serializable too.
     */
    public class DownloadRequestProcessDetails implements Serializable {
        @SerializedName("downloadStepTitle")
        private String downloadStepTitle;
        @SerializedName("description")
        private String description;
        @SerializedName("downloadStepStatus")
        private boolean downloadStepStatus;

        public String getDescription() {
            return description;
        }

        public String getDownloadStepTitle() {
            return downloadStepTitle;
        }
    }

    /**
     * Describes one selected range: pages fromPage to toPage within the given volume and section
     * number.
     */
    public class Section implements Serializable {
        @SerializedName("volumeNumber")
        private int volumeNumber;
        @SerializedName("sectionNumber")
        private int sectionNumber;
        @SerializedName("fromPage")
        private int fromPage;
        @SerializedName("toPage")
        private int toPage;

        public int getFromPage() {
            return fromPage;
        }

        public int getSectionNumber() {
            return sectionNumber;
        }

        public int getToPage() {
            return toPage;
        }

        public int getVolumeNumber() {
            return volumeNumber;
        }
    }

    @SerializedName("downloadRequestId")
    private String downloadRequestId;
    @SerializedName("time")
    private String time;
    @SerializedName("approximateTimeToPrepareDownloadFile")
    private int approximateTimeToPrepareDownloadFile;
    @SerializedName("contentTypeTitle")
    private String contentTypeTitle;
    @SerializedName("downloadLink")
    private String downloadLink;
    @SerializedName("downloadRequestProcessDetails")
    private List<DownloadRequestProcessDetails> downloadRequestProcessDetails;
    @SerializedName("selectedSections")
    private List<Section> selectedSections;
    @SerializedName("bookInfo")
    private BookInfoDownloadDetail bookInfo;

    public List<DownloadRequestProcessDetails> getDownloadRequestProcessDetails() {
        return downloadRequestProcessDetails;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public List<Section> getSelectedSections() {
        return selectedSections;
    }

    public BookInfoDownloadDetail getBookInfo() {
        return bookInfo;
    }
}
