package androidx.appcompat.widget;

import android.webkit.WebSettings;

/**
 * Under its shrinker-given name: the outlined Android 10 call that renders web content dark.
 */
public class d {

    @SuppressWarnings("deprecation")
    public static void s(WebSettings settings) {
        settings.setForceDark(WebSettings.FORCE_DARK_ON);
    }
}
