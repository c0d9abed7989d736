/*
 * A Runnable with two jobs, chosen by kind. Kind 0 posts a SearchEvent for a query and search type
 * on the default EventBus. Any other kind merges a StudyLog into a ReadingLogger's pending logs
 * and submits them once their count reaches the configured cache size. It then merges the pending
 * logs into the study logs held by CacheManagerNL and stores the result as JSON under "study_log".
 */
package app.ui.listeners;

import java.util.LinkedHashMap;

import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.ReadingLogger;
import org.valrito.noorlib.app.net.SearchEvent;
import org.valrito.noorlib.app.net.StudyLog;
import org.valrito.noorlib.app.widget.searchview.SearchType;
import org.valrito.noorlib.service.CacheManagerNL;
import org.greenrobot.eventbus.EventBus;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public BackgroundTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Kind 0 expects target to be the query String and payload to be a SearchType.
                String query = (String) this.target;
                SearchType searchType = (SearchType) this.payload;
                int defaultIndex = MainActivity.defaultIndex;
                EventBus eventBus = EventBus.getDefault();
                eventBus.post(new SearchEvent(query, searchType));
                return;
            }
            default: {
                ReadingLogger readingLogger = (ReadingLogger) this.target;
                StudyLog studyLog = (StudyLog) this.payload;
                readingLogger.getClass();
                String bookPageVisitLogId = studyLog.getBookPageVisitLogId();
                // A missing key, or a key mapped to null, stores the new log. Otherwise only the
                // study time of the stored log is replaced, and its other fields stay as they
                // were.
                if (!readingLogger.pendingLogs.containsKey(bookPageVisitLogId) || readingLogger.pendingLogs.get(bookPageVisitLogId) == null) {
                    readingLogger.pendingLogs.put(bookPageVisitLogId, studyLog);
                } else {
                    readingLogger.pendingLogs.get(bookPageVisitLogId).setStudyTime(studyLog.getStudyTime());
                }
                // Submission starts when the size is at least cacheSize. For example, 5 entries
                // with a cacheSize of 5 trigger it.
                if (readingLogger.pendingLogs.size() >= readingLogger.config.cacheSize) {
                    readingLogger.submitPendingLogs();
                }
                CacheManagerNL instance = CacheManagerNL.getInstance();
                LinkedHashMap<String, StudyLog> pendingLogs = readingLogger.pendingLogs;
                LinkedHashMap<String, StudyLog> storedLogs = instance.getStudyLogs();
                if (storedLogs == null) {
                    // A null result from the store starts from an empty map, so the first save
                    // contains only the pending logs.
                    storedLogs = new LinkedHashMap<>();
                }
                for (String key : pendingLogs.keySet()) {
                    // Keys already stored only get their study time updated. New keys receive the
                    // pending StudyLog object itself, so both maps then hold the same instance.
                    if (storedLogs.containsKey(key)) {
                        storedLogs.get(key).setStudyTime(pendingLogs.get(key).getStudyTime());

                    } else {
                        storedLogs.put(key, pendingLogs.get(key));

                    }
                }
                // The whole merged map is serialized with the cache manager's Gson instance.
                instance.putPreference("study_log", instance.getGson().toJson(storedLogs));
                return;
            }
        }
    }
}
