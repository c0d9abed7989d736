/*
 * A Runnable that defers a single Uploader.upload call. It captures the transport context, the
 * attempt number and the completion callback at construction and passes them on unchanged when
 * run. Nothing is checked or retried here; the uploader decides how the attempt number and the
 * callback are used.
 */
package app.tasks;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class UploadTask implements Runnable {
    public final Uploader uploader;
    public final TransportContext transportContext;
    public final int attempt;
    public final Runnable callback;

    public UploadTask(Uploader uploader, TransportContext transportContext, int attempt, Runnable callback) {
        this.uploader = uploader;
        this.transportContext = transportContext;
        this.attempt = attempt;
        this.callback = callback;
    }

    @Override
    public void run() {
        Uploader uploader = this.uploader;
        TransportContext transportContext = this.transportContext;
        int attempt = this.attempt;
        Runnable runnable = this.callback;
        // All fields are final, so running the same task twice issues the same upload request with
        // the same attempt number.
        uploader.upload(transportContext, attempt, runnable);
    }
}
