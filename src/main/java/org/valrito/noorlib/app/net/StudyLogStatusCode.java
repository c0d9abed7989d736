/*
 * Named outcomes of logging a study page, each bound to an integer from 1 to 5 returned by
 * getCode; there is no lookup from an int back to a constant.
 */
package org.valrito.noorlib.app.net;

public enum StudyLogStatusCode{
    SUCCESSFULLY_LOGGED(1),
    FAILED_NO_PERSONAL_CREDIT(2),
    FAILED_NO_PERSONAL_ORGANIZATION_CREDIT(3),
    ALREADY_LOGGED(4),
    FAILED_LOGGED(5);

    private int code;

    StudyLogStatusCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
