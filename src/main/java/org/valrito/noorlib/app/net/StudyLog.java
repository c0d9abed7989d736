/*
 * One page-visit record sent to the server: book, volume, section and page numbers, content type
 * and the time of study, keyed by a visit-log id. The no-argument constructor serves Gson, while
 * the full constructor leaves referenceId, organizationId and internalId null. Lists of these form
 * the body of RegisterUserLogRequest, and StudyLogRegistrationReport carries the same
 * bookPageVisitLogId field.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class StudyLog {

    @SerializedName("bookPageVisitLogId")
    private String bookPageVisitLogId;

    @SerializedName("volumeNumber")
    private int volumeNumber;

    @SerializedName("bookId")
    private int bookId;

    @SerializedName("sectionNumber")
    private int sectionNumber;

    @SerializedName("pageNumber")
    private int pageNumber;

    @SerializedName("contentType")
    private String contentType;

    /**
     * Serialized through Gson's Date handling.
     */
    @SerializedName("studyTime")
    private Date studyTime;

    @SerializedName("referenceId")
    private String referenceId;

    @SerializedName("organizationId")
    private String organizationId;

    @SerializedName("internalId")
    private String internalId;

    public StudyLog() {
    }

    public StudyLog(String bookPageVisitLogId, int volumeNumber, int bookId, int sectionNumber, int pageNumber, String contentType, Date studyTime) {
        this.bookPageVisitLogId = bookPageVisitLogId;
        this.volumeNumber = volumeNumber;
        this.bookId = bookId;
        this.sectionNumber = sectionNumber;
        this.pageNumber = pageNumber;
        this.contentType = contentType;
        this.studyTime = studyTime;
    }

    public String getBookPageVisitLogId() {
        return bookPageVisitLogId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public Date getStudyTime() {
        return studyTime;
    }

    /**
     * Replaces the stored Date reference; the Date itself is mutable, so later changes the caller
     * makes to it show here too.
     */
    public void setStudyTime(Date studyTime) {
        this.studyTime = studyTime;
    }
}
