package app.tasks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Critical section used when no network is connected. It passes the next attempt number to
 * the work scheduler, e.g. attempt 2 gives 3, and returns null because the caller ignores the result.
 */
public final class UploadRetrySection implements SynchronizationGuard.CriticalSection {
    public final WorkScheduler workScheduler;
    public final TransportContext transportContext;
    public final int attempt;

    public UploadRetrySection(WorkScheduler workScheduler, TransportContext transportContext, int attempt) {
        this.workScheduler = workScheduler;
        this.transportContext = transportContext;
        this.attempt = attempt;
    }

    @Override
    public Object execute() {
        WorkScheduler workScheduler = this.workScheduler;
        TransportContext transportContext = this.transportContext;
        int attempt = this.attempt;
        workScheduler.schedule(transportContext, attempt + 1);
        return null;
    }
}
