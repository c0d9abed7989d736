package app.tasks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Critical section that records the transport context's next call time: the current wall-clock
 * time plus delay. For example, a reading of 10000 with a delay of 3000 gives 13000. A very large
 * delay can overflow long.
 */
public final class UploadDelaySection implements SynchronizationGuard.CriticalSection {
    public final EventStore eventStore;
    public final TransportContext transportContext;
    public final long delay;

    public UploadDelaySection(EventStore eventStore, TransportContext transportContext, long delay) {
        this.eventStore = eventStore;
        this.transportContext = transportContext;
        this.delay = delay;
    }

    @Override
    public Object execute() {
        EventStore eventStore = this.eventStore;
        TransportContext transportContext = this.transportContext;
        long delay = this.delay;
        eventStore.recordNextCallTime(transportContext, System.currentTimeMillis() + delay);
        return null;
    }
}
