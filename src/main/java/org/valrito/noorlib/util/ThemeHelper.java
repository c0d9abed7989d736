/*
 * Maps ThemeEnum onto AppCompat's process-wide default night mode and reads that mode back.
 */
package org.valrito.noorlib.util;

import androidx.appcompat.app.AppCompatDelegate;

import org.valrito.noorlib.app.net.enumeration.ThemeEnum;

/**
 * Applies the app's day or night theme through AppCompat's night mode and tells which one is in
 * force.
 */
public final class ThemeHelper {

    private ThemeHelper() {
    }

    public static void applyTheme(ThemeEnum theme) {
        // Every value other than Night selects day mode.
        AppCompatDelegate.setDefaultNightMode(theme == ThemeEnum.Night
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static boolean isDarkTheme() {
        // Modes such as follow-system count as not dark, even while the system is in night mode.
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }
}
