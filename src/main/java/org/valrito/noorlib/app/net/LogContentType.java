/*
 * Content format codes, 0 unknown, 1 HTML and 2 PDF, read through getType.
 */
package org.valrito.noorlib.app.net;

public enum LogContentType {

    UNKNOWN(0),
    HTML(1),
    PDF(2);


    private int type;

    LogContentType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
