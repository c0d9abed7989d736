/*
 * Event pairing a previous and a new page title in public fields set by the constructor.
 */
package org.valrito.noorlib.app.net;

public class PageTitleChangeEvent {

    public String oldTitle;
    public String newTitle;

    public PageTitleChangeEvent(String oldTitle, String newTitle) {
        this.oldTitle = oldTitle;
        this.newTitle = newTitle;
    }
}
