package app.tasks;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * One class with two roles, and the constructor used decides the field types. Call c() only on an
 * instance built with an Uploader, and b() only on one built with Strings, or the casts throw
 * ClassCastException.
 */
public final class SessionDataSection implements SynchronizationGuard.CriticalSection, Deferred.DeferredHandler {
    public final Object subject;
    public final Object detail;
    public final Object session;
    public final long timestamp;

    public SessionDataSection(Uploader uploader, Iterable iterable, TransportContext transportContext, long timestamp) {
        this.subject = uploader;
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
    public Object c() {
        Uploader uploader = (Uploader) this.subject;
        Iterable iterable = (Iterable) this.detail;
        TransportContext transportContext = (TransportContext) this.session;
        long timestamp = this.timestamp;
        uploader.c.Q(iterable);
        // The value passed is the current uploader.g reading plus timestamp, e.g. 1000 + 500 =
        // 1500 in the same units, for this transport context.
        uploader.c.m(uploader.g.a() + timestamp, transportContext);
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
