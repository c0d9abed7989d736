package app.tasks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Critical section whose query depends on kind. Both branches query uploader.c for the same
 * transport context and return that result to the guard's caller.
 */
public final class UploadQuerySection implements SynchronizationGuard.CriticalSection {
    public final int kind;
    public final Uploader uploader;
    public final TransportContext transportContext;

    public UploadQuerySection(Uploader uploader, TransportContext transportContext, int kind) {
        this.kind = kind;
        this.uploader = uploader;
        this.transportContext = transportContext;
    }

    @Override
    public Object c() {
        // Only 0 selects J. Every other value, including 1 or a negative number, falls through to
        // r.
        switch (kind) {
            case 0: {
                Uploader uploader = this.uploader;
                TransportContext transportContext = this.transportContext;
                return uploader.c.J(transportContext);
            }
            default: {
                Uploader uploader = this.uploader;
                TransportContext transportContext = this.transportContext;
                return uploader.c.r(transportContext);
            }
        }
    }
}
