/*
 * Formats an access token as a Bearer authorization value, e.g. "abc" becomes "Bearer abc".
 */
package org.valrito.account;

public abstract class AccountGeneral {
    public static String authHeader(String authToken) {
        return "Bearer " + authToken;
    }
}
