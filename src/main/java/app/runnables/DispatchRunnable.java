/*
 * Runs one of eleven deferred actions, chosen by kind, on a target object with one argument. kind
 * decides both the action and the casts applied to target and argument, so a mismatched pair
 * throws ClassCastException when run. The actions cover delivering a font, finishing a scheduled
 * job, Sentry options and scope persistence, delivering search facets, and saving the last visited
 * page.
 */
package app.runnables;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import io.sentry.Sentry;
import io.sentry.SentryLevel;
import io.sentry.SpanContext;
import io.sentry.cache.PersistingOptionsObserver;
import io.sentry.cache.PersistingScopeObserver;
import io.sentry.protocol.SdkVersion;

import java.util.Collection;
import java.util.Map;

import org.valrito.noorlib.app.fragment.search.NewSearchFragment;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.LocalLastVisitedPage;
import org.valrito.noorlib.app.net.inputmodel.DynamicSearchResult;
import org.valrito.noorlib.service.CacheManagerNL;

public final class DispatchRunnable implements Runnable {
    /**
     * Values 0 to 9 select a specific case; any other value saves the last visited page.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((ResourcesCompat.FontCallback) this.target).onFontRetrieved((Typeface) this.argument);
                return;
            case 1:
                {
                    JobService service = (JobInfoSchedulerService) this.target;
                    JobParameters parameters = (JobParameters) this.argument;
                    // false tells JobScheduler the job is done and needs no reschedule.
                    service.jobFinished(parameters, false);
                    return;
                }
            case 2:
                {
                    PersistingOptionsObserver observer = (PersistingOptionsObserver) this.target;
                    SdkVersion sdkVersion = (SdkVersion) this.argument;
                    if (sdkVersion == null) {
                        observer.setSdkVersion(null);
                    } else {
                        observer.setSdkVersion(sdkVersion);
                    }
                    return;
                }
            case 3:
                ((PersistingOptionsObserver) this.target).setTags((Map<String, String>) this.argument);
                return;
            case 4:
                {
                    PersistingOptionsObserver observer = (PersistingOptionsObserver) this.target;
                    Runnable task = (Runnable) this.argument;
                    // Every Throwable from the task is caught and logged at ERROR through the
                    // logger of the current Sentry options, so a failing serialization step does
                    // not propagate to the thread running this.
                    try {
                        task.run();
                    } catch (Throwable e) {
                        Sentry.getCurrentScopes().getOptions().getLogger().log(SentryLevel.ERROR, "Serialization task failed", e);
                    }
                    return;
                }
            case 5:
                ((PersistingScopeObserver) this.target).setBreadcrumbs((Collection) this.argument);
                return;
            case 6:
                {
                    PersistingScopeObserver observer = (PersistingScopeObserver) this.target;
                    Runnable task = (Runnable) this.argument;
                    // Same guard as kind 4, applied to scope persistence tasks.
                    try {
                        task.run();
                    } catch (Throwable e) {
                        Sentry.getCurrentScopes().getOptions().getLogger().log(SentryLevel.ERROR, "Serialization task failed", e);
                    }
                    return;
                }
            case 7:
                {
                    PersistingScopeObserver observer = (PersistingScopeObserver) this.target;
                    SpanContext spanContext = (SpanContext) this.argument;
                    if (spanContext == null) {
                        // The trace is stored together with the scope that is current when this
                        // runs, not when the runnable was built.
                        observer.setTrace(null, Sentry.getCurrentScopes().getScope());
                    } else {
                        observer.setTrace(spanContext, Sentry.getCurrentScopes().getScope());
                    }
                    return;
                }
            case 8:
                {
                    PersistingScopeObserver observer = (PersistingScopeObserver) this.target;
                    String transaction = (String) this.argument;
                    if (transaction == null) {
                        observer.setTransaction(null);
                    } else {
                        observer.setTransaction(transaction);
                    }
                    return;
                }
            case 9:
                {
                    NewSearchFragment fragment = (NewSearchFragment) this.target;
                    DataResult result = (DataResult) this.argument;
                    // The result's data must be a DynamicSearchResult, and the fragment's
                    // facetListener must already be set to receive its facet list.
                    fragment.facetListener.onFacetLoaded(((DynamicSearchResult) result.data).getFacetList());
                    return;
                }
            // Any kind outside 0 to 9 lands here and saves the page through CacheManagerNL's
            // static helper, with target as the manager instance.
            default:
                CacheManagerNL.saveLastVisitedPage((CacheManagerNL) this.target, (LocalLastVisitedPage) this.argument);
                return;
        }
    }
}
