/*
 * Provides one shared default instance, created when the class is first loaded.
 */
package org.valrito.android.text;

public class TextParserSetting {
    public static final TextParserSetting DEFAULT;
    static {
        DEFAULT = new TextParserSetting();
    }
}
