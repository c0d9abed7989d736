/*
 * Result of one finished download: its file identifier and whether it succeeded, both passed to
 * the constructor.
 */
package org.valrito.noorlib.app.net;

public class DownloadTaskCompleted {
    public String fileIdentifier;
    public boolean success;

    public DownloadTaskCompleted(String fileIdentifier, boolean success) {
        this.fileIdentifier = fileIdentifier;
        this.success = success;
    }
}
