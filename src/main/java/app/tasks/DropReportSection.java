/*
 * One object with three roles, chosen by the entry point the caller uses. As a Sentry hint
 * consumer it writes an ANR timestamp marker into the cache directory. As a datatransport critical
 * section it either records sent events or counts dropped log events. As a Sentry scope callback
 * it passes the scope and a transaction to a ScopeFieldsConsumer. The constructor stores untyped
 * target and data, and each entry point casts them to its own types, so using an instance through
 * the wrong entry point throws ClassCastException.
 */
package app.tasks;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import app.callbacks.ScopeFieldsConsumer;

import io.sentry.IScope;
import io.sentry.ITransaction;
import io.sentry.ScopeCallback;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.AnrV2Integration;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.core.cache.AndroidEnvelopeCache;
import io.sentry.android.core.internal.gestures.SentryGestureListener;
import io.sentry.util.HintUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

public final class DropReportSection implements SynchronizationGuard.CriticalSection, HintUtils.SentryConsumer, ScopeCallback {
    /**
     * Chooses the branch in execute(). accept() and run() ignore it.
     */
    public final int kind;
    public final Object target;
    public final Object data;

    public DropReportSection(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override // HintUtils.SentryConsumer
    public void accept(Object obj) {
        AndroidEnvelopeCache androidEnvelopeCache = (AndroidEnvelopeCache) this.target;
        SentryOptions sentryOptions = (SentryAndroidOptions) this.data;
        AnrV2Integration.AnrV2Hint anrV2Hint = (AnrV2Integration.AnrV2Hint) obj;

        // Calling getClass() throws NullPointerException here when target is null, before anything
        // is logged or written.
        androidEnvelopeCache.getClass();
        Long timestamp = anrV2Hint.timestamp();
        sentryOptions.getLogger().log(SentryLevel.DEBUG, "Writing last reported ANR marker with timestamp %d", timestamp);
        String cacheDirPath = sentryOptions.getCacheDirPath();
        // With no cache directory, the method logs at debug level and returns without writing.
        if (cacheDirPath == null) {
            sentryOptions.getLogger().log(SentryLevel.DEBUG, "Cache dir path is null, the ANR marker will not be written");
            return;
        }
        File file = new File(cacheDirPath, "last_anr_report");
        try {
            OutputStream outputStream = new FileOutputStream(file);
            try {
                outputStream.write(String.valueOf(timestamp).getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
                outputStream.close();
            } catch (Throwable writeError) {
                try {
                    outputStream.close();
                } catch (Throwable closeError) {
                    writeError.addSuppressed(closeError);
                }
                throw writeError;
            }
        } catch (Throwable error) {
            sentryOptions.getLogger().log(SentryLevel.ERROR, "Error writing the ANR marker to the disk", error);
        }
    }

    @Override
    public Object execute() {
        // Kind 0 records the iterable as sent. Any other kind reads data as a map from String keys
        // to Integer counts.
        switch (kind) {
            case 0: {
                // Kind 0 expects target to be an EventStore and data to be an Iterable.
                EventStore eventStore = (EventStore) this.target;
                Iterable iterable = (Iterable) this.data;
                eventStore.recordSuccess(iterable);
                return null;
            }
            default: {
                // Every other kind expects target to be a ClientHealthMetricsStore and data to be
                // a Map.
                ClientHealthMetricsStore clientHealthMetricsStore = (ClientHealthMetricsStore) this.target;
                Map counters = (Map) this.data;
                for (Map.Entry entry : (Set<Map.Entry>) counters.entrySet()) {
                    // Each entry becomes one call, e.g. {"a": 3} gives (3, INVALID_PAYLOD, "a").
                    // A non-Integer value throws ClassCastException, and a null value throws
                    // NullPointerException.
                    clientHealthMetricsStore.recordLogEventDropped(((Integer) entry.getValue()).intValue(), LogEventDropped.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
            }
        }
    }

    @Override
    public void run(IScope scope) {
        // As a scope callback, target must be a SentryGestureListener and data an ITransaction.
        SentryGestureListener sentryGestureListener = (SentryGestureListener) this.target;
        ITransaction iTransaction = (ITransaction) this.data;

        // Throws NullPointerException when target is null, before the scope is touched.
        sentryGestureListener.getClass();
        // The value 5 is passed through as the consumer's first argument.
        ScopeFieldsConsumer sentryConsumer = new ScopeFieldsConsumer(5, sentryGestureListener, scope, iTransaction);
        // The consumer runs under the scope's transaction lock, so code that takes the same lock
        // cannot interleave with its work on the scope's transaction.
        scope.withTransaction(sentryConsumer);
    }
}
