/*
 * Gson model of a credit package: its credit value, validity period, and per-page counts and
 * prices for studying and downloading PDF and HTML pages, plus minimum download file lengths.
 * Being Serializable, it can be put whole into a Bundle or Intent; only the package id has a
 * getter.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChargePackege implements Serializable {
    /**
     * This JSON key starts with a capital C, unlike every other key here; renaming it stops Gson
     * from filling the id.
     */
    @SerializedName("ChargePackageId")
    private int chargePackageId;
    @SerializedName("creditValue")
    private float creditValue;
    @SerializedName("periodOfValidity")
    private int periodOfValidity;
    /**
     * These two study counts arrive as strings, while the download counts below are ints.
     */
    @SerializedName("numberOfPdfPageCanStudy")
    private String numberOfPdfPageCanStudy;
    @SerializedName("numberOfHtmlPageCanStudy")
    private String numberOfHtmlPageCanStudy;
    @SerializedName("priceOfStudyEachPdfPage")
    private float priceOfStudyEachPdfPage;
    @SerializedName("priceOfStudyEachHtmlPage")
    private float priceOfStudyEachHtmlPage;
    @SerializedName("numberOfPdfPageCanDownload")
    private int numberOfPdfPageCanDownload;
    @SerializedName("numberOfHtmlPageCanDownload")
    private int numberOfHtmlPageCanDownload;
    @SerializedName("priceOfDownloadEachPdfPage")
    private float priceOfDownloadEachPdfPage;
    @SerializedName("priceOfDownloadEachHtmlPage")
    private float priceOfDownloadEachHtmlPage;
    @SerializedName("minLengthOfEachPdfDownloadFile")
    private int minLengthOfEachPdfDownloadFile;
    @SerializedName("minLengthOfEachHtmlDownloadFile")
    private int minLengthOfEachHtmlDownloadFile;

    public int getChargePackageId() {
        return chargePackageId;
    }
}
