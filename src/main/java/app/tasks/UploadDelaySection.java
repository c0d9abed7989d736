package app.tasks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Critical section that passes uploader.c.m the current uploader.g reading plus delay. For
 * example, a reading of 10000 with a delay of 3000 gives 13000. A very large delay can overflow
 * long.
 */
public final class UploadDelaySection implements SynchronizationGuard.CriticalSection {
    public final Uploader uploader;
    public final TransportContext transportContext;
    public final long delay;

    public UploadDelaySection(Uploader uploader, TransportContext transportContext, long delay) {
        this.uploader = uploader;
        this.transportContext = transportContext;
        this.delay = delay;
    }

    @Override
    public Object c() {
        Uploader uploader = this.uploader;
        TransportContext transportContext = this.transportContext;
        long delay = this.delay;
        uploader.c.m(uploader.g.a() + delay, transportContext);
        return null;
    }
}
