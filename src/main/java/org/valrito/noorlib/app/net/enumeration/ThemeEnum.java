/*
 * Two theme constants, Night and Day, each fixed to a label string that getTheme returns.
 */
package org.valrito.noorlib.app.net.enumeration;

public enum ThemeEnum {
    Night("تاریک"),
    Day("روشن");
    private String theme;

     ThemeEnum(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return theme;
    }
}
