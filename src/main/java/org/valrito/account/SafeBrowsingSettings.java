/*
 * Turns Safe Browsing on for the given WebView settings; the call needs Oreo, so callers must
 * check the SDK level first.
 */
package org.valrito.account;

import android.os.Build;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public final class SafeBrowsingSettings {

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void enableSafeBrowsing(@NonNull WebSettings settings) {
        settings.setSafeBrowsingEnabled(true);
    }
}
