/*
 * Event carrying a timestamp and an optional query string; the one-argument constructor leaves
 * query null.
 */
package org.valrito.noorlib.app.net;

public class OcrResultReadyEvent {
    public long timestamp;
    public String query;

    public OcrResultReadyEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    public OcrResultReadyEvent(String query, long timestamp) {
        this.timestamp = timestamp;
        this.query = query;
    }
}
