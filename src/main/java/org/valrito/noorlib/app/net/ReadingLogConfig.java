/*
 * Reading-log settings with defaults (threshold 5, maxLogSize 50, maxOfflineTime 1) that Gson
 * overrides from same-named JSON fields.
 */
package org.valrito.noorlib.app.net;

import com.google.gson.annotations.SerializedName;

public class ReadingLogConfig {

    @SerializedName("threshold")
    private int threshold = 5;

    @SerializedName("maxLogSize")
    private int maxLogSize = 50;

    @SerializedName("maxOfflineTime")
    private int maxOfflineTime = 1;

    /**
     * Computed from the default maxLogSize when the object is constructed, before Gson sets
     * fields, so it stays 53 even when JSON supplies another maxLogSize, unless the JSON carries
     * cacheSize itself.
     */
    public int cacheSize = maxLogSize + 3;

    public int getMaxLogSize() {
        return maxLogSize;
    }

    /**
     * Treats threshold as seconds; the default 5 becomes 5000.
     */
    public int getThresholdMillis() {
        return threshold * 1000;
    }
}
