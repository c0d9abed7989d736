/*
 * Buffers study-log entries, keyed by string id, in one process-wide instance and sends them to
 * the server in a single request. On success, entries the server reports as logged are removed
 * from the cached map, which is written back under the "study_log" preference and becomes the new
 * pending map. The pending map is read from cache on first getInstance, and hasRoom flushes once
 * it reaches the configured size.
 */
package org.valrito.noorlib.app.activity;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.valrito.android.net.NetworkUtils;
import org.valrito.noorlib.app.net.ReadingLogConfig;
import org.valrito.noorlib.app.net.RegisterUserLogRequest;
import org.valrito.noorlib.app.net.StudyLog;
import org.valrito.noorlib.app.net.StudyLogRegistrationReport;
import org.valrito.noorlib.app.net.StudyLogStatusCode;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;

public class ReadingLogger {
    public static ReadingLogger instance;
    public LinkedHashMap<String, StudyLog> pendingLogs = new LinkedHashMap<>();
    public Context context;
    public ReadingLogConfig config;

    public ReadingLogger(Context context) {
        this.context = context;
        this.config = CacheManagerNL.getInstance().getReadingLogConfig();
    }

    /**
     * Only the first call builds the instance from the given Context and the cached logs; a null
     * map is replaced by an empty one on every call.
     */
    public static synchronized ReadingLogger getInstance(Context context) {
        if (instance == null) {
            instance = new ReadingLogger(context);
            instance.pendingLogs = CacheManagerNL.getInstance().getStudyLogs();
        }

        if (instance.pendingLogs == null) {
            instance.pendingLogs = new LinkedHashMap<>();
        }

        return instance;
    }

    public final synchronized void submitPendingLogs() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            Service service = Service.getInstance();
            // Sends a copy of the pending values in insertion order; nothing is removed until the
            // server reply arrives.
            service.enqueue(service.webApi.registerUserStudyLog(new RegisterUserLogRequest(new ArrayList<>(pendingLogs.values()))), new ServiceResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    CacheManagerNL cacheManager = CacheManagerNL.getInstance();
                    LinkedHashMap<String, StudyLog> studyLogs = cacheManager.getStudyLogs();
                    List<StudyLogRegistrationReport> storedReports = (List<StudyLogRegistrationReport>) result;
                    for (StudyLogRegistrationReport item : storedReports) {
                        // Only entries with the success code are dropped; the rest stay for the
                        // next flush. Error and empty replies leave every entry in place.
                        if (item.getValidation().getCode() == StudyLogStatusCode.SUCCESSFULLY_LOGGED.getCode()) {
                            studyLogs.remove(item.getBookPageVisitLogId());
                        }
                    }

                    cacheManager.putPreference("study_log", cacheManager.getGson().toJson(studyLogs));
                    pendingLogs = studyLogs;
                }

                @Override
                public void onError(String message) {

                }

                @Override
                public void onEmpty() {

                }
            });
        }
    }

    /**
     * The flush is asynchronous, so a full map still reads full right after it: with cacheSize 50
     * and 50 entries, this returns false.
     */
    public final boolean hasRoom() {
        if (pendingLogs.size() >= config.cacheSize) {
            submitPendingLogs();
        }
        return pendingLogs.size() < config.cacheSize;
    }

}
