/*
 * Gson model of the userinfo response, with fields mapped to claim names. INoorAccount also keeps
 * the raw JSON in each account's "userInfo" user data.
 */
package org.valrito.account;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class INoorUserData {

    @SerializedName("family_name")
    private String familyName;

    @SerializedName("gender")
    private String gender;

    @SerializedName("given_name")
    private String givenName;

    @SerializedName("name")
    private String name;

    @SerializedName("phone_number")
    private String phoneNumber;

    /**
     * A path that loadAvatar appends to the CDN host.
     */
    @SerializedName("picture")
    private String pictureUrl;

    @SerializedName("preferred_username")
    private String preferredUsername;

    /**
     * Becomes INoorAccount.userId when the account is selected.
     */
    @SerializedName("sub")
    private String subject;

    /**
     * Parsed by INoorService.DateTypeAdapter.
     */
    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("email")
    private String email;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getSubject() {
        return subject;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getName() {
        return name;
    }

    public String getPreferredUsername() {
        return preferredUsername;
    }
}
