/*
 * Server's per-entry answer to a study-log upload. It repeats the visit fields of a StudyLog, with
 * sectionId and visitTime in place of sectionNumber and studyTime, and adds a Validation holding a
 * result code and a message. Only the visit-log id and the validation have getters.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class StudyLogRegistrationReport {

    @SerializedName("bookPageVisitLogId")
    private String bookPageVisitLogId;

    @SerializedName("volumeNumber")
    private int volumeNumber;

    @SerializedName("bookId")
    private int bookId;

    @SerializedName("sectionId")
    private int sectionId;

    @SerializedName("pageNumber")
    private int pageNumber;

    @SerializedName("contentType")
    private String contentType;

    @SerializedName("visitTime")
    private Date visitTime;

    @SerializedName("referenceId")
    private String referenceId;

    @SerializedName("organizationId")
    private String organizationId;

    @SerializedName("internalId")
    private String internalId;

    @SerializedName("validation")
    private Validation validation;

    public String getBookPageVisitLogId() {
        return bookPageVisitLogId;
    }

    public Validation getValidation() {
        return validation;
    }

    /**
     * Validation is an inner, non-static class; code reads 0 and message null when the server
     * omits them.
     */
    public class Validation {

        @SerializedName("code")
        private int code;

        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }
    }
}
