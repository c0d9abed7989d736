package org.valrito.util;

import java.util.Locale;

/**
 * The scheme of a resource path such as "assets://fonts/a.ttf" or "file:///sdcard/a.ttf".
 */
public enum Scheme {
    ASSETS("assets"), FILE("file"), UNKNOWN("");

    public final String scheme;
    public final String prefix;

    Scheme(String scheme) {
        this.scheme = scheme;
        this.prefix = scheme + "://";
    }

    public static Scheme fromUri(String uri) {
        if (uri != null) {
            for (Scheme s : values()) {
                if (s != UNKNOWN && uri.toLowerCase(Locale.US).startsWith(s.prefix)) {
                    return s;
                }
            }
        }
        return UNKNOWN;
    }

    /**
     * The path without its scheme prefix: "assets://fonts/a.ttf" gives "fonts/a.ttf" and
     * "file:///sdcard/a.ttf" gives "/sdcard/a.ttf".
     */
    public static String cropScheme(String uri) {
        Scheme s = fromUri(uri);
        // A null or unknown path is returned unchanged.
        return s == UNKNOWN ? uri : uri.substring(s.prefix.length());
    }
}
