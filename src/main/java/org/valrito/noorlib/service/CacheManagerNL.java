/*
 * Keeps the app's locally cached data in the default SharedPreferences, mostly as Gson JSON
 * strings: book and page visit history, per-type search histories, credit, subjects, new books,
 * study logs, the theme and an encrypted reading-log config. A lazily created singleton owns the
 * preferences and Context, and a few values are also memoized in fields after the first save or
 * load. Book history is fed from two sources: direct calls to saveBookHistory, and a background
 * AsyncTask that pulls the server's last visited books and passes each one through that same
 * method. Page-history writes and the end of the background sync are announced on the default
 * EventBus.
 */
package org.valrito.noorlib.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.valrito.coding;
import org.valrito.noorlib.app.ConfigKey;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.LocalLastVisitedPage;
import org.valrito.noorlib.app.net.LocalVisitedBookHistory;
import org.valrito.noorlib.app.net.PageInfo;
import org.valrito.noorlib.app.net.ReadingLogConfig;
import org.valrito.noorlib.app.net.RemainCredit;
import org.valrito.noorlib.app.net.StudyLog;
import org.valrito.noorlib.app.net.SubjectItem;
import org.valrito.noorlib.app.net.VisitedBook;
import org.valrito.noorlib.app.net.enumeration.ThemeEnum;
import org.valrito.noorlib.app.net.model.BookBigDetails;
import org.valrito.noorlib.app.net.model.BookCreator;
import org.valrito.noorlib.app.net.model.request.BaseRequest;
import org.valrito.noorlib.app.widget.searchview.History;
import org.valrito.noorlib.app.widget.searchview.SearchType;
import org.valrito.noorlib.util.PersianCalendar;
import org.greenrobot.eventbus.EventBus;

/**
 * Suppresses the lint warning for the static instance, which holds the Context it is built with;
 * getInstance passes NoorlibApp.appContext.
 */
@SuppressLint("StaticFieldLeak")
public class CacheManagerNL {

    /**
     * Shared instance, created on the first getInstance call; the constructor is public, so other
     * instances can still exist beside it.
     */
    public static CacheManagerNL instance;
    /**
     * Shared crypto helper for the reading-log config, created by whichever of getReadingLogConfig
     * or saveReadingLogConfig runs first.
     */
    public static coding crypto;

    /**
     * Built lazily by getGson with a fixed date format; many methods here build their own Gson
     * instead of using it.
     */
    public Gson gson;
    /**
     * Memo of the last credit passed to saveRemainCredit; getRemainCredit returns it before
     * reading preferences, and a preference read does not fill it.
     */
    public RemainCredit remainCredit;
    public List<SubjectItem> subjects = new ArrayList<>();
    /**
     * Memo filled by getReadingLogConfig; once it is set, later calls skip decryption.
     */
    public ReadingLogConfig readingLogConfig;
    public final SharedPreferences prefs;
    public final Context context;
    /**
     * Last sync task started by startHistoryUpdate, kept so that at most one runs at a time.
     */
    public UpdateLastVisitedBookTask updateTask;

    public CacheManagerNL(Context appContext) {
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        context = appContext;
    }

    /**
     * Synchronized so concurrent first calls, from the UI thread and from the sync task's
     * background thread, create a single instance.
     */
    public static synchronized CacheManagerNL getInstance() {
        if (instance == null) {
            instance = new CacheManagerNL(NoorlibApp.appContext);
        }
        return instance;
    }

    /**
     * Writing empty strings instead of removing the keys works because every history reader treats
     * "" as no stored history.
     */
    public final void clearHistory() {
        prefs.edit().putString("local_history", "").apply();
        prefs.edit().putString("local_page_history", "").apply();

        removeSearchHistory(SearchType.BOOK_TITLE);
        removeSearchHistory(SearchType.CONTENT);
        removeSearchHistory(SearchType.AUTHOR);
    }

    /**
     * Drops the whole stored list for one type; getSearchHistory then returns an empty list.
     */
    public final void removeSearchHistory(SearchType type) {
        prefs.edit().remove(getSearchHistoryKey(type).getKey()).apply();
    }

    /**
     * Maps each search type to its preference key; any other type gives null.
     */
    public static ConfigKey getSearchHistoryKey(SearchType type) {
        switch (type) {
            case CONTENT:
                return ConfigKey.SEARCH_HISTORY_CONTENT;
            case BOOK_TITLE:
                return ConfigKey.SEARCH_HISTORY_BOOK_TITLE;
            case AUTHOR:
                return ConfigKey.SEARCH_HISTORY_AUTHOR;
        }
        return null;
    }

    /**
     * Returns the stored pages newest first, an empty list when nothing is stored, or null when
     * the JSON cannot be parsed, so callers must handle both cases.
     */
    public final List<LocalLastVisitedPage> getLastVisitedPages() {
        try {
            String json = prefs.getString("local_page_history", "");
            if (json != null) {
                if (!json.equals("")) {
                    // The map is keyed by book id, so it holds at most one page per book; only the
                    // values are listed.
                    Type listType = new TypeToken<HashMap<Integer, LocalLastVisitedPage>>() {
                    }.getType();
                    HashMap<Integer, LocalLastVisitedPage> last = new Gson().fromJson(json, listType);

                    List<LocalLastVisitedPage> history = new ArrayList<>();
                    for (Integer key : last.keySet()) {
                        history.add(last.get(key));
                    }
                    Collections.sort(history, (a, b) ->
                            Long.compare(b.visitTime, a.visitTime)
                    );

                    return history;
                }
            }
        } catch (NumberFormatException | JsonSyntaxException e) {
            return null;
        }

        return Collections.emptyList();
    }

    /**
     * Synchronized so that overlapping calls, such as the sync task's per-book loop, cannot
     * interleave their read-modify-write of the stored map and lose an entry. Entries with book id
     * 0 are ignored.
     */
    public final synchronized void saveBookHistory(LocalVisitedBookHistory visitedBookHistory) {
        if (visitedBookHistory.bookId == 0)
            return;
        try {

            HashMap<Integer, LocalVisitedBookHistory> old = new HashMap<>();
            String json = prefs.getString("local_history", "");
            if (!StringUtils.isEmpty(json)) {
                Type listType = new TypeToken<HashMap<Integer, LocalVisitedBookHistory>>() {
                }.getType();
                old = new Gson().fromJson(json, listType);
            }

            List<LocalVisitedBookHistory> history = new ArrayList<>();

            PersianCalendar c = new PersianCalendar();
            c.setTimeInMillis(visitedBookHistory.visitTime);

            // An existing entry is replaced only by a strictly newer visit. An older or equal-time
            // record is dropped, so an out-of-order save cannot overwrite a fresher visit.
            if (old.containsKey(visitedBookHistory.bookId)) {
                LocalVisitedBookHistory visitedBook = old.get(visitedBookHistory.bookId);

                if (visitedBook != null &&
                    visitedBook.visitTime < visitedBookHistory.visitTime) {
                    old.remove(visitedBookHistory.bookId);
                    old.put(visitedBookHistory.bookId, visitedBookHistory);
                }
            } else {
                old.put(visitedBookHistory.bookId, visitedBookHistory);
            }

            for (Integer key : old.keySet()) {
                history.add(old.get(key));
            }
            Collections.sort(history, (a, b) -> Long.compare(b.visitTime, a.visitTime));
            // Keeps the 101 newest books by removing every entry older than the one at index 100.
            // With 105 distinct times, indexes 101 to 104 are removed and 101 entries remain.
            // Entries tied with index 100 all stay, so the count can exceed 101.
            if (history.size() > 100) {
                long minSeen = history.get(100).visitTime;
                for (Iterator<LocalVisitedBookHistory> iterator = history.iterator(); iterator.hasNext(); ) {
                    LocalVisitedBookHistory p = iterator.next();
                    if (p.visitTime < minSeen) {
                        iterator.remove();
                    }
                }
            }

            // Rebuilt as a map keyed by book id, the stored format that every reader expects. The
            // map loses the order, which is why readers sort again by visitTime.
            HashMap<Integer, LocalVisitedBookHistory> result = new HashMap<>();
            for (LocalVisitedBookHistory p : history) {
                result.put(p.bookId, p);

            }

            String str = new Gson().toJson(result);
            prefs.edit().putString("local_history", str).apply();

        } catch (Exception e) {
        }
    }

    /**
     * Static, so the manager is passed in explicitly. It merges one page into the per-book page
     * map, trims it, stores it and posts localHistoryChanged.
     */
    public static void saveLastVisitedPage(CacheManagerNL cacheManagerNL, LocalLastVisitedPage visitedPageToBook) {

        try {

            HashMap<Integer, LocalLastVisitedPage> old = new HashMap<>();
            String json = cacheManagerNL.prefs.getString("local_page_history", "");
            if (!StringUtils.isEmpty(json))
                old = new Gson().fromJson(json, new TypeToken<HashMap<Integer, LocalLastVisitedPage>>() {
                }.getType());

            List<LocalLastVisitedPage> history;

            // The new page replaces any stored entry for its book whatever its visitTime, unlike
            // the newer-only rule in saveBookHistory.
            old.remove(visitedPageToBook.bookId);
            old.put(visitedPageToBook.bookId, visitedPageToBook);

            history = new ArrayList<>();
            for (Integer key : old.keySet()) {
                history.add(old.get(key));
            }

            // Sorts newest first so index 10 is the 11th most recent page, as saveBookHistory does.
            Collections.sort(history, (a, b) -> Long.compare(b.visitTime, a.visitTime));
            // Keeps entries at least as recent as the 11th newest; with 14 distinct times, 11
            // remain.
            if (history.size() > 10) {
                long minSeen = history.get(10).visitTime;
                for (Iterator<LocalLastVisitedPage> iterator = history.iterator(); iterator.hasNext(); ) {
                    LocalLastVisitedPage p = iterator.next();
                    if (p.visitTime < minSeen) {
                        iterator.remove();
                    }
                }
            }
            // Re-added at the front so the new page survives the trim even when its visitTime is
            // older than the cutoff; the map built next still keeps one entry per book.
            history.add(0, visitedPageToBook);

            HashMap<Integer, LocalLastVisitedPage> result = new HashMap<>();
            for (LocalLastVisitedPage p : history) {
                result.put(p.bookId, p);

            }

            String str = new Gson().toJson(result);
            cacheManagerNL.prefs.edit().putString("local_page_history", str).apply();
            // Posted after apply, which updates the in-memory preferences at once, so subscribers
            // that read the preferences see the new value.
            EventBus.getDefault().post(new localHistoryChanged());

        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * Starts a background sync first, then returns the current stored snapshot. Sync results
     * therefore appear only on a later call, after LocalHistoryUpdateFinished is posted. Parse
     * failures give an empty list.
     */
    public final ArrayList getVisitedBooks() {
        startHistoryUpdate();
        ArrayList<LocalVisitedBookHistory> result = new ArrayList<>();
        ArrayList<VisitedBook> visitedBookArrayList = new ArrayList<>();
        String json = prefs.getString("local_history", "");
        if (json != null) {
            if (!json.equals(""))
                try {
                    HashMap<Integer, LocalVisitedBookHistory> last = new Gson().fromJson(json, new TypeToken<HashMap<Integer, LocalVisitedBookHistory>>() {
                    }.getType());

                    if (last != null && last.size() > 0) {
                        for (Integer key : last.keySet()) {
                            result.add(last.get(key));
                        }
                    }
                    Collections.sort(result, (a, b) -> Long.compare(b.visitTime, a.visitTime));
                } catch (NumberFormatException | JsonSyntaxException e) {
                }
        }
        if (result.size() > 0) {

            for (LocalVisitedBookHistory visitedBookHistory : result) {
                // Ids of zero or below are skipped.
                if (visitedBookHistory.bookId > 0) {
                    VisitedBook visitedBook = new VisitedBook();
                    visitedBook.setBookId(visitedBookHistory.bookId);
                    visitedBook.setBookTitle(visitedBookHistory.bookTitle);
                    // Local records keep a single creator, so this list has one element, which may
                    // be null.
                    visitedBook.setCreatorList(Collections.singletonList(visitedBookHistory.creator));
                    visitedBook.setPublisherName(visitedBookHistory.publisher);
                    visitedBook.setSmallCoverImageUrl(visitedBookHistory.coverImageUrl);
                    visitedBook.setLanguage(visitedBookHistory.language);
                    visitedBook.setNumberOfVolumes(visitedBookHistory.volumeCount);
                    visitedBook.setPageCount(visitedBookHistory.pageCount);
                    visitedBook.setLastPageVisitedInfo(new PageInfo(visitedBookHistory.bookId, visitedBookHistory.sectionId, visitedBookHistory.pageNumber));
                    visitedBook.markAsLocal();
                    Date d = new Date();
                    d.setTime(visitedBookHistory.visitTime);
                    visitedBook.setVisitDate(d);
                    visitedBook.setNumberOfVolumes(visitedBookHistory.volumeCount);
                    visitedBookArrayList.add(visitedBook);
                }
            }
        }
        // Sorted again by visit date, newest first; this is the order the caller receives.
        Collections.sort(visitedBookArrayList, (a, b) -> b.getVisitDate().compareTo(a.getVisitDate()));

        return visitedBookArrayList;
    }

    public final void startHistoryUpdate() {
        // An AsyncTask can be executed only once, so a new one is made when none exists or the
        // last one has finished. While a task is pending or running, the call does nothing.
        if (updateTask == null || updateTask.getStatus() == AsyncTask.Status.FINISHED)
            updateTask = new UpdateLastVisitedBookTask();
        else
            return;

        updateTask.execute();
    }

    /**
     * Returns the memo if it is set; otherwise it parses the stored JSON on each call and returns
     * null when nothing is stored.
     */
    public final RemainCredit getRemainCredit() {
        if (remainCredit != null) {
            return remainCredit;
        }
        String json = prefs.getString("credit", "");
        if (json != null) {
            if (!json.equals(""))
                return new GsonBuilder().
                        enableComplexMapKeySerialization()
                        .create().fromJson(json, new TypeToken<RemainCredit>() {
                        }.getType());
        }
        return null;
    }

    /**
     * Reads the stored list on each call without using the subjects field. It returns null when
     * nothing is stored, while getNewBookList returns an empty list in that case.
     */
    public final List<SubjectItem> getSubjects() {
        String json = prefs.getString("subjects", "");
        if (json != null) {
            if (!json.equals(""))
                return new GsonBuilder().
                        enableComplexMapKeySerialization()
                        .create().fromJson(json, new TypeToken<List<SubjectItem>>() {
                        }.getType());
        }
        return null;
    }

    public final List<BookBigDetails> getNewBookList() {
        String json = prefs.getString("new_book_list", "");
        if (json != null) {
            if (!json.equals(""))
                return new GsonBuilder().
                        enableComplexMapKeySerialization()
                        .create().fromJson(json, new TypeToken<List<BookBigDetails>>() {
                        }.getType());
        }
        return Collections.emptyList();
    }

    /**
     * Stored with the same complex-map-key Gson setup that getNewBookList reads with.
     */
    public final void setNewBookList(List<BookBigDetails> books) {
        putPreference("new_book_list", new GsonBuilder().enableComplexMapKeySerialization().create().toJson(books));
    }


    /**
     * Returns the memo if it is set. Otherwise a stored Base64 value is decrypted and parsed. When
     * the stored value is empty, a default config is created, encrypted and saved, so later calls
     * find it.
     */
    public final ReadingLogConfig getReadingLogConfig() {
        if (readingLogConfig != null) {
            return readingLogConfig;
        }

        String value = prefs.getString("study_log_config", "");

        if (value == null || !value.equals("")) {

            if (crypto == null)
                crypto = new coding();

            String json = crypto.decryptFromBase64(value);
            readingLogConfig = new GsonBuilder().
                    enableComplexMapKeySerialization().
                    create().
                    fromJson(json, new TypeToken<ReadingLogConfig>() {
                    }.getType());

            return readingLogConfig;
        } else {
            readingLogConfig = new ReadingLogConfig();
            saveReadingLogConfig(readingLogConfig);
        }

        return readingLogConfig;
    }

    /**
     * Returns an empty map when nothing is stored and null when the JSON is malformed. Parsing
     * uses getGson, so dates follow its format, and the LinkedHashMap type keeps the stored key
     * order.
     */
    public final LinkedHashMap<String, StudyLog> getStudyLogs() {
        String json = prefs.getString("study_log", "");
        if (json != null && json.equals(""))
            return new LinkedHashMap<>();
        try {
            LinkedHashMap<String, StudyLog> s = getGson().fromJson(json, new TypeToken<LinkedHashMap<String, StudyLog>>() {
            }.getType());
            return s;
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Sets the memo before writing, so getRemainCredit returns the new value at once.
     */
    public final void saveRemainCredit(RemainCredit remain) {
        String json = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(remain);
        remainCredit = remain;
        putPreference("credit", json);
    }

    /**
     * Encrypts the JSON with the shared cipher and stores it as one-line Base64;
     * getReadingLogConfig reverses this with decryptFromBase64.
     */
    public final void saveReadingLogConfig(ReadingLogConfig config) {
        String json = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(config);
        if (crypto == null)
            crypto = new coding();

        byte[] encrypted;
        // Locked because a cipher object keeps state between calls, and the shared instance could
        // be used by two threads at once.
        synchronized (crypto) {
            try {
                encrypted = crypto.encryptCipher.doFinal(json.getBytes());
            } catch (Exception e) {
                encrypted = null;
            }
        }
        // Base64.DEFAULT wraps long output across lines; removing the newlines stores a
        // single-line string.
        json = Base64.encodeToString(encrypted, Base64.DEFAULT).replace("\n", "");

        Log.d("EncryptClientId", json);
        putPreference("study_log_config", json);
    }

    /**
     * Never returns null. A missing key makes Gson return null, and an unreadable value is deleted
     * from preferences; both cases become an empty list.
     */
    public final List<History> getSearchHistory(SearchType type) {
        ConfigKey key = getSearchHistoryKey(type);
        List<History> list = null;
        try {
            String json = prefs.getString(key.getKey(), null);
            Type listType = new TypeToken<List<History>>() {
            }.getType();
            list = new Gson().fromJson(json, listType);
        } catch (Exception e) {
            prefs.edit().remove(key.getKey()).apply();
        }
        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Blank queries are ignored. Any entry equal to the trimmed query under History.equals is
     * removed, the new entry goes to the front, and the list is capped at 30 by dropping from the
     * end, where the oldest entries are. For example, 30 stored entries plus a new query make 31,
     * and the last one is removed.
     */
    public final void saveSearchQuery(String query, SearchType type) {
        if (!isBlank(query)) {
            query = query.trim();

            List<History> history = getSearchHistory(type);
            History newEntry = new History(query, Calendar.getInstance().getTimeInMillis());
            history.remove(newEntry);
            history.add(0, newEntry);
            while (history.size() > 30) {
                history.remove(history.size() - 1);
            }
            String json = getGson().toJson(history);
            putPreference(getSearchHistoryKey(type).getKey(), json);
        }
    }

    // True for null, empty or whitespace-only text
    private static boolean isBlank(String text) {
        if (text != null) {
            for (int index = 0; index < text.length(); index++) {
                if (!Character.isWhitespace(text.charAt(index))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A stored theme wins; otherwise the system night-mode flag picks Night or Day. The stored
     * value is the enum written as Gson JSON.
     */
    public final ThemeEnum getTheme() {
        String theme = prefs.getString("theme", null);
        int nightMode = NoorlibApp.appContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (theme == null) {
            return nightMode == Configuration.UI_MODE_NIGHT_YES ? ThemeEnum.Night : ThemeEnum.Day;
        }
        return new Gson().fromJson(theme, ThemeEnum.class);
    }

    /**
     * Returns null when the book has no entry, nothing is stored, or the JSON cannot be parsed.
     */
    public final LocalVisitedBookHistory getBookHistory(int bookId) {
        try {
            String json = prefs.getString("local_history", "");
            if (json != null) {
                if (!json.equals("")) {
                    HashMap<Integer, LocalVisitedBookHistory> last = new Gson().fromJson(json, new TypeToken<HashMap<Integer, LocalVisitedBookHistory>>() {
                    }.getType());
                    return last.get(bookId);
                }
            }
        } catch (NumberFormatException | JsonSyntaxException e) {
            return null;
        }
        return null;
    }

    /**
     * Created once and reused; the date pattern carries no time zone.
     */
    public final Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    .enableComplexMapKeySerialization()
                    .create();
        }
        return gson;
    }


    /**
     * Stores the value with apply, which returns before the disk write finishes.
     */
    public final void putPreference(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof String) {
            editor.putString(key, value);
        } else if ((Object) value instanceof Integer) {
            editor.putInt(key, ((Integer) (Object) value));
        } else if ((Object) value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) (Object) value);
        } else if ((Object) value instanceof Date) {
            editor.putLong(key, ((Date) (Object) value).getTime());
        } else throw new IllegalArgumentException("Unsupported type: " + value.getClass().getSimpleName());
        editor.apply();
    }

    /**
     * Fetches the server's last visited books on a background thread and merges each one into
     * local book history through saveBookHistory. The result reports whether the request succeeded
     * with data.
     */
    public static class UpdateLastVisitedBookTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public final Boolean doInBackground(Void... voids) {
            List<BookBigDetails> books;
            Service service = Service.getInstance();
            // A synchronous call, which is allowed here because doInBackground runs off the main
            // thread.
            DataResult<List<BookBigDetails>> result = service.execute(service.webApi.getClientLastVisitedBooks(new BaseRequest(0, 20)));
            if (result.success && result.data != null) {
                books = result.data;

                for (BookBigDetails book : books) {
                    CacheManagerNL cacheManagerNL = CacheManagerNL.getInstance();
                    LocalVisitedBookHistory history = new LocalVisitedBookHistory();
                    history.bookId = book.getBookId();
                    history.coverImageUrl = book.getCoverUrl();
                    // Keeps only the first creator, or null when there is none, to match the
                    // single-creator local record.
                    history.creator = book.getCreators() != null && !book.getCreators().isEmpty() ? (BookCreator) book.getCreators().get(0) : null;
                    history.publisher = book.getPublisher();
                    history.volumeCount = book.getNumberOfVolumes();
                    history.pageNumber = book.getPageNumber();
                    history.bookTitle = book.getBookTitle();
                    // visitTime is not set here. saveBookHistory therefore adds books that are not
                    // yet stored, but it replaces an existing entry only when that entry's stored
                    // time is below the field's default.
                    cacheManagerNL.saveBookHistory(history);
                }
                return true;
            } else
                return false;

        }

        @Override
        public final void onPostExecute(Boolean updated) {
            super.onPostExecute(updated);

            EventBus.getDefault().post(new LocalHistoryUpdateFinished(updated));

        }
    }

    /**
     * Event carrying whether the last sync request succeeded.
     */
    public static class LocalHistoryUpdateFinished {
        public final boolean success;

        public LocalHistoryUpdateFinished(boolean success) {
            this.success = success;
        }
    }

    /**
     * Empty event posted after saveLastVisitedPage stores a page.
     */
    public static class localHistoryChanged {

    }
}
