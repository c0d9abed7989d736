/*
 * Maps one charge package of a user's service plan: service key, title and id, plan id, and the
 * amounts total, remained, used, wasted and available with an end time. Gson fills each field from
 * its annotated key.
 */
package org.valrito.noorlib.app.net.inputmodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserChargePackageDetail implements Serializable {
    @SerializedName("serviceKey")
    private String serviceKey;
    @SerializedName("serviceTitle")
    private String serviceTitle;
    @SerializedName("serviceId")
    private int serviceId;
    @SerializedName("planId")
    private int planId;
    /**
     * The amounts and endTime stay the strings received; nothing here parses or checks them, so
     * callers must convert them before any arithmetic or date handling.
     */
    @SerializedName("total")
    private String total;
    @SerializedName("remained")
    private String remained;
    @SerializedName("used")
    private String used;
    @SerializedName("wasted")
    private String wasted;
    @SerializedName("available")
    private String available;
    @SerializedName("endTime")
    private String endTime;


    public String getAvailable() {
        return available;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getPlanId() {
        return planId;
    }

    public String getRemained() {
        return remained;
    }

    public String getServiceKey() {
        return serviceKey;
    }

    public String getServiceTitle() {
        return serviceTitle;
    }

    public String getTotal() {
        return total;
    }
}
