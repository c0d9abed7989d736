/*
 * Gson-mapped record of an available release: code, name, release notes, a force flag, links and
 * store entries. ApplicationUpdate parses it both from the service response and from its cached
 * JSON, and compares getCode against the installed versionCode.
 */
package org.valrito.applicationupdate;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

class AppVersion implements Serializable {
    @SerializedName("code")
    private Integer code;

    public final Integer getCode() {
        return code;
    }

    @SerializedName("name")
    private String name;

    public final String getName() {
        return name;
    }

    @SerializedName("releaseNote")
    private String releaseNote = "";

    public final String getReleaseNote() {
        return releaseNote;
    }

    @SerializedName("isForce")
    private boolean isForce = false;

    public final boolean isForce() {
        return isForce;
    }

    @SerializedName("appId")
    private String appId;

    @SerializedName("downloadPage")
    private String downloadPage;

    public final String getDownloadPage() {
        return downloadPage;
    }

    @SerializedName("website")
    private String website;

    public final String getWebsite() {
        return website;
    }

    /**
     * Entries whose title does not match a Market serialized name leave title null.
     */
    @SerializedName("markets")
    private List<AppMarket> markets;

    public final List<AppMarket> getMarkets() {
        // A missing markets array reads as an empty list, so callers can iterate without a null
        // check.
        if (markets == null) return Collections.emptyList();
        return markets;
    }

    @SerializedName("url")
    private String url;

    public static class AppMarket {
        @SerializedName("title")
        private Market title;

        @SerializedName("logo")
        private String logo;

        @SerializedName("url")
        private String url;

        public final Market getTitle() {
            return title;
        }
    }

    /**
     * Gson calls this no-arg constructor, so a JSON without "code" keeps -1, which never exceeds a
     * non-negative installed versionCode.
     */
    public AppVersion() {
        code = -1;
    }
}
