/*
 * Forwards named events with their parameter bundles to the app-wide analytics object held by
 * NoorlibApp, and builds the bundle for a failed Retrofit call from that call's request.
 */
package org.valrito.noorlib.util;

import android.os.Bundle;

import org.valrito.noorlib.app.NoorlibApp;

import retrofit2.Call;

/**
 * Sends the app's analytics events through NoorlibApp.analytics.
 */
public final class FireBaseEventUtil {

    private FireBaseEventUtil() {
    }

    /**
     * The arguments come bundle first and name second, the reverse of analytics.logEvent.
     */
    public static void logEvent(Bundle bundle, String name) {
        NoorlibApp.analytics.logEvent(name, bundle);
    }

    /**
     * Logs a failed request as "request_error" with its method and URL, and the exception's
     * message when there is one.
     */
    public static void logRequestError(Call<?> call, Exception exception) {
        Bundle bundle = new Bundle();
        bundle.putString("method", call.request().method());
        bundle.putString("url", call.request().url().toString());
        if (exception != null) {
            // String.valueOf turns a null message into the text "null".
            bundle.putString("message", String.valueOf(exception.getMessage()));
        }
        logEvent(bundle, "request_error");
    }
}
