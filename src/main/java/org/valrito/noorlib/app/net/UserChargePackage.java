/*
 * Record of one charge package a user bought: the package details as ChargePackege, remaining
 * download and study allowances, remaining credit value, prices, purchase and expiry times,
 * purchase method and ids. Gson fills it through the empty constructor. It is Serializable so it
 * can be stored or passed whole, which also requires a non-null ChargePackege to be Serializable.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Charge packages purchased
 */
public class UserChargePackage implements Serializable {

    @SerializedName("chargePackageInfo")
    private ChargePackege chargePackageInfo;

    @SerializedName("remainedDownloadPdfPage")
    private int remainedDownloadPdfPage;

    @SerializedName("remainedDownloadHtmlPage")
    private int remainedDownloadHtmlPage;

    @SerializedName("remainedCreditValue")
    private float remainedCreditValue;

    @SerializedName("userId")
    private String userId;

    @SerializedName("purchaseTime")
    private Date purchaseTime;

    @SerializedName("expiryTime")
    private Date expiryTime;

    /**
     * Expiry flag kept as an int, as the JSON sends it; getIsExpired returns it unchanged, so
     * callers test the number themselves.
     */
    @SerializedName("isExpired")
    private int isExpired;

    @SerializedName("chargePackageTitle")
    private String chargePackageTitle;

    /**
     * The four price fields arrive separately; nothing here derives finalPrice from basePrice and
     * discountPrice, so each getter returns exactly what was received.
     */
    @SerializedName("price")
    private int price;

    @SerializedName("discountPrice")
    private int discountPrice;

    @SerializedName("basePrice")
    private int basePrice;

    @SerializedName("finalPrice")
    private int finalPrice;

    @SerializedName("purchaseMethod")
    private String purchaseMethod;

    /**
     * Unlike the download counts, the remaining study page counts are strings, so any arithmetic
     * on them needs parsing first.
     */
    @SerializedName("remainedStudyPdfPage")
    private String remainedStudyPdfPage;

    @SerializedName("remainedStudyHtmlPage")
    private String remainedStudyHtmlPage;

    @SerializedName("clientChargePackageId")
    private int clientChargePackageId;

    @SerializedName("amount")
    private int amount;


    public UserChargePackage() {
    }

    public ChargePackege getChargePackageInfo() {
        return chargePackageInfo;
    }

    public int getBasePrice() {
        return basePrice;
    }

    public String getChargePackageTitle() {
        return chargePackageTitle;
    }

    public Date getExpiryTime() {
        return expiryTime;
    }

    public int getFinalPrice() {
        return finalPrice;
    }

    public Date getPurchaseTime() {
        return purchaseTime;
    }

    public int getClientChargePackageId() {
        return clientChargePackageId;
    }

    public int getIsExpired() {
        return isExpired;
    }
}
