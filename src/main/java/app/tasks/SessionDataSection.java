package app.tasks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * One class with two roles, and the constructor used decides the field types. Call execute() only
 * on an instance built with an EventStore, and handle() only on one built with Strings, or the
 * casts throw ClassCastException.
 */
public final class SessionDataSection implements SynchronizationGuard.CriticalSection, Deferred.DeferredHandler {
    public final Object subject;
    public final Object detail;
    public final Object session;
    public final long timestamp;

    public SessionDataSection(EventStore eventStore, Iterable iterable, TransportContext transportContext, long timestamp) {
        this.subject = eventStore;
        this.detail = iterable;
        this.session = transportContext;
        this.timestamp = timestamp;
    }

    public SessionDataSection(String subject, String detail, long timestamp, StaticSessionData staticSessionData) {
        this.subject = subject;
        this.detail = detail;
        this.timestamp = timestamp;
        this.session = staticSessionData;
    }

    @Override
    public Object execute() {
        EventStore eventStore = (EventStore) this.subject;
        Iterable iterable = (Iterable) this.detail;
        TransportContext transportContext = (TransportContext) this.session;
        long timestamp = this.timestamp;
        eventStore.recordFailure(iterable);
        // The value passed is the current wall-clock time plus timestamp, e.g. 1000 + 500 =
        // 1500 in the same units, for this transport context.
        eventStore.recordNextCallTime(transportContext, System.currentTimeMillis() + timestamp);
        return null;
    }

    @Override
    public void handle(Provider provider) {
        String subject = (String) this.subject;
        String detail = (String) this.detail;
        long timestamp = this.timestamp;
        StaticSessionData staticSessionData = (StaticSessionData) this.session;
        ((CrashlyticsNativeComponent) provider.get()).prepareNativeSession(subject, detail, timestamp, staticSessionData);
    }

}
