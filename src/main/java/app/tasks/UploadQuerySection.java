package app.tasks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

/**
 * Critical section whose query depends on kind. Both branches query the event store for the same
 * transport context and return that result to the guard's caller.
 */
public final class UploadQuerySection implements SynchronizationGuard.CriticalSection {
    public final int kind;
    public final EventStore eventStore;
    public final TransportContext transportContext;

    public UploadQuerySection(EventStore eventStore, TransportContext transportContext, int kind) {
        this.kind = kind;
        this.eventStore = eventStore;
        this.transportContext = transportContext;
    }

    @Override
    public Object execute() {
        // Only 0 selects hasPendingEventsFor. Every other value, including 1 or a negative number,
        // falls through to loadBatch.
        switch (kind) {
            case 0: {
                EventStore eventStore = this.eventStore;
                TransportContext transportContext = this.transportContext;
                return eventStore.hasPendingEventsFor(transportContext);
            }
            default: {
                EventStore eventStore = this.eventStore;
                TransportContext transportContext = this.transportContext;
                return eventStore.loadBatch(transportContext);
            }
        }
    }
}
