/*
 * Rewrites server URLs and opens AppAuth connections according to one system property. The
 * property is read again on every call, so setting or clearing it takes effect without a restart.
 */
package org.valrito.android.net;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.openid.appauth.connectivity.ConnectionBuilder;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

/**
 * The one setting that points every server origin the code names at another server, such as the
 * local test server: the system property {@code noorlib.server}, an origin like
 * {@code http://127.0.0.1:8080}. Unset, every URL stays as the code gives it.
 */
public final class Origins {

    public static final String SETTING = "noorlib.server";

    /**
     * Matches the scheme, host and port at the start of the URL and stops before the first slash,
     * question mark or hash, so the path and query survive the swap.
     */
    private static final Pattern ORIGIN = Pattern.compile("^https?://[^/?#]+");

    /**
     * AppAuth's connections: a URL on the setting's origin (plain http on this machine) is opened
     * as it is; any other through AppAuth's DefaultConnectionBuilder, which takes https only.
     */
    public static final ConnectionBuilder CONNECTIONS = uri -> {
        String origin = System.getProperty(SETTING);
        // The trailing slash in the prefix test keeps a host that merely begins with the setting's
        // text from being opened directly.
        return origin != null && !origin.isEmpty() && uri.toString().startsWith(origin + "/")
                ? (HttpURLConnection) new URL(uri.toString()).openConnection()
                : DefaultConnectionBuilder.INSTANCE.openConnection(uri);
    };

    private Origins() {
    }

    /** The URL with its http(s) origin replaced by the setting's; other schemes stay as they are. */
    public static String of(String url) {
        String origin = System.getProperty(SETTING);
        if (origin == null || origin.isEmpty() || url == null) {
            return url;
        }
        Matcher matcher = ORIGIN.matcher(url);
        // A URL without an http or https prefix, such as a relative path, fails find and comes
        // back unchanged.
        return matcher.find() ? origin + url.substring(matcher.end()) : url;
    }
}
