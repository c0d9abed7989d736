package org.valrito.android.net;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one setting that points every server origin the code names at another server, such as the
 * stand-in server on this machine: the system property {@code noorlib.server}, an origin like
 * {@code http://127.0.0.1:8080}. Unset, every URL stays as the code gives it.
 */
public final class Origins {

    public static final String SETTING = "noorlib.server";

    private static final Pattern ORIGIN = Pattern.compile("^https?://[^/?#]+");

    private Origins() {
    }

    /** The URL with its http(s) origin replaced by the setting's; other schemes stay as they are. */
    public static String of(String url) {
        String origin = System.getProperty(SETTING);
        if (origin == null || origin.isEmpty() || url == null) {
            return url;
        }
        Matcher matcher = ORIGIN.matcher(url);
        return matcher.find() ? origin + url.substring(matcher.end()) : url;
    }
}
