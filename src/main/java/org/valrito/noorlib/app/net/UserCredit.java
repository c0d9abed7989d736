/*
 * Gson target for a credit amount and its time string, read from the capitalized JSON keys
 * "Credit" and "CreditTime".
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

/**
 * User charge info model
 */
public class UserCredit {

    @SerializedName("Credit")
    private int credit;

    @SerializedName("CreditTime")
    private String creditTime;

    public UserCredit() {
    }

}
