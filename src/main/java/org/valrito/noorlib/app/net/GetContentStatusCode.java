/*
 * Content-fetch outcomes, each tied to a fixed int code from 1 to 6 that getStatus returns.
 */
package org.valrito.noorlib.app.net;

public enum GetContentStatusCode {

    SUCCESSFUL(1),
    PERSONAL_CREDIT(2),
    PERSONAL_ORGANIZATION_CREDIT(3),
    USER_AUTH_PROBLEM(4),
    CLIENT_AUTH_PROBLEM(5),
    UNKNOWN_ERROR(6);

    private int status;

    GetContentStatusCode(int status) {
        this.status = status;
    }

    /**
     * Returns the stored code, not ordinal(), so reordering the constants keeps each code.
     */
    public int getStatus() {
        return status;
    }


}
