package app.tasks;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationException;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Runs one upload pass for a transport context. The callback always runs afterwards, whether the
 * pass uploads, defers or ends in a SynchronizationException.
 */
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
        try {
            SynchronizationGuard synchronizationGuard = uploader.f;

            final androidx.core.view.inputmethod.a_2 cleanUpSection = new androidx.core.view.inputmethod.a_2(1, uploader.c);
            synchronizationGuard.c(cleanUpSection);
            // getActiveNetworkInfo() returns null when there is no default network, so both null
            // and not-connected skip the upload and pass attempt + 1 to uploader.d instead.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) uploader.a.getSystemService("connectivity")).getActiveNetworkInfo();
            if (!(activeNetworkInfo != null && activeNetworkInfo.isConnected())) {
                uploader.f.c(new UploadRetrySection(uploader, transportContext, attempt));
            } else {
                uploader.a(transportContext, attempt);
            }
        } catch (SynchronizationException e) {
            uploader.d.a(transportContext, attempt + 1);
        } finally {
            // Because this is in finally, the callback runs exactly once per run() even when an
            // unchecked exception escapes.
            runnable.run();
        }
    }
}
