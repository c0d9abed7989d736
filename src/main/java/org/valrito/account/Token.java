/*
 * Holds a token reply, filled either by Gson from the token endpoint or copied from an AppAuth
 * TokenResponse.
 */
package org.valrito.account;

import com.google.gson.annotations.SerializedName;

import net.openid.appauth.TokenResponse;

public class Token {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("expires_in")
    private Long expiresIn;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("token_type")
    private String tokenType;

    public Token() {

    }

    /**
     * Copies the four fields one for one, with no conversion.
     */
    public static Token fromTokenResponse(TokenResponse response) {
        Token token = new Token();
        token.tokenType = response.tokenType;
        token.accessToken = response.accessToken;
        token.refreshToken = response.refreshToken;
        token.expiresIn = response.accessTokenExpirationTime;
        return token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

}
