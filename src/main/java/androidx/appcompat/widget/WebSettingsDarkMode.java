package androidx.appcompat.widget;

import android.webkit.WebSettings;

/**
 * The Android 10 call that renders web content dark.
 */
public class WebSettingsDarkMode {

    @SuppressWarnings("deprecation")
    public static void forceDark(WebSettings settings) {
        settings.setForceDark(WebSettings.FORCE_DARK_ON);
    }
}
