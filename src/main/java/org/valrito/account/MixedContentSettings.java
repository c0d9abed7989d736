/*
 * Sets a WebView's mixed-content mode to compatibility mode; callers must check for Lollipop
 * first, as WebViewActivity does.
 */
package org.valrito.account;

import android.os.Build;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public final class MixedContentSettings {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void allowMixedContent(@NonNull WebSettings settings) {
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
