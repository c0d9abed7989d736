/*
 * Request body sending one token string under the JSON key "firebaseToken"; the value is fixed at
 * construction.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

public class RegisterFirebaseTokenRequest {

    @SerializedName("firebaseToken")
    private String firebaseToken;

    public RegisterFirebaseTokenRequest(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }
}
