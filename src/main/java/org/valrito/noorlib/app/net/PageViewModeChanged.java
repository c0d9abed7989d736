/*
 * Event carrying one flag that tells whether the page view mode is now enabled.
 */
package org.valrito.noorlib.app.net;

public class PageViewModeChanged {
    public boolean enabled;

    public PageViewModeChanged(boolean enabled){
        this.enabled = enabled;
    }
}
