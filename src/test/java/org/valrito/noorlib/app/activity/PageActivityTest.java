/*
 * Tests the book reader PageActivity and holds helpers that other reader tests import. start and
 * open build the activity and wait for its page list or for one page's text. leave scrolls to a
 * page and stops the activity. book builds the launch intent. page and pageText read a rendered
 * page after advancing the main looper. ask posts JSON to the test server with the user's cached
 * token. The tests cover deep links, last-page history, reading-time logs that spend study credit,
 * and contents entries that point into another book.
 */
package org.valrito.noorlib.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.app.fragment.BookPageFragment;
import org.valrito.noorlib.app.fragment.IndexFragment;
import org.valrito.noorlib.app.net.LocalLastVisitedPage;
import org.valrito.noorlib.app.net.LocalVisitedBookHistory;
import org.valrito.noorlib.app.net.model.Toc;
import org.valrito.noorlib.service.CacheManagerNL;

public class PageActivityTest extends AppTestCase {

    /** Starts the reader and waits until its page list is shown. */
    public static ActivityController<PageActivity> start(Intent intent) {
        // setup runs create, start and resume, but the page fragment may attach and resume later,
        // so the helper waits for it.
        ActivityController<PageActivity> controller = Robolectric.buildActivity(PageActivity.class, intent).setup();
        waitFor(() -> controller.get().bookPageFragment != null && controller.get().bookPageFragment.isResumed());
        return controller;
    }

    /** Starts the reader and waits until the page at the list position shows its text. */
    public static ActivityController<PageActivity> open(Intent intent, int position) {
        ActivityController<PageActivity> controller = start(intent);
        // pageText gives an empty string until the position holds a loaded text item, so any text
        // at all means the page arrived.
        waitFor(() -> pageText(controller.get().bookPageFragment, position).length() > 0);
        return controller;
    }

    /** Leaves the reader with the page at the list position at the top, as a reader scrolled there. */
    public static void leave(ActivityController<PageActivity> controller, int position) {
        BookPageFragment reader = controller.get().bookPageFragment;
        ((LinearLayoutManager) reader.recyclerView.mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // Waits for both the scroll and the page content, so the stop below records a loaded page
        // at that position.
        waitFor(() -> reader.getFirstVisiblePosition() == position && reader.isPageLoaded(position));
        // Pausing and stopping is what makes the reader store its last visited page.
        controller.pause().stop();
    }

    public static Intent book(int bookId, int volume, int section, int page) {
        // Extras bid, voln, sid and pn carry the book id, volume, section and page. The intent
        // openPage starts uses voln the same way.
        return new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra("bid", bookId).putExtra("voln", volume).putExtra("sid", section).putExtra("pn", page);
    }

    /** The view of the page at the list position, after the reader's delayed load has had its time. */
    public static View page(BookPageFragment fragment, int position) {
        // Advances the main looper clock by 1.3 seconds, so posts delayed by up to that much run
        // before the view is looked up. The lookup returns null if the position is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        return fragment.recyclerView.getLayoutManager().findViewByPosition(position);
    }

    public static String pageText(BookPageFragment fragment, int position) {
        View view = page(fragment, position);
        // Anything other than a text item, null included, reads as empty text, so callers can poll
        // without casting or null checks.
        return view instanceof BookPageFragment.BookListItemView ? ((BookPageFragment.BookListItemView) view).textView.getText().toString() : "";
    }

    /** Asks the server stand-in as the signed-in user, the way the app's WebApi does. */
    public static JsonObject ask(String user, String path, String json) throws Exception {
        // Takes the token AccountManager already holds for the user's account, without asking for
        // a new one.
        String token = AccountManager.get(RuntimeEnvironment.getApplication())
                .peekAuthToken(new Account(user, "org.valrito.noormags"), "noorlib.ir");
        Request request = new Request.Builder().url(server.origin() + "/presentation/api/v2/" + path)
                .header("Authorization", "Bearer " + token)
                .post(RequestBody.create(json, MediaType.get("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body must parse as a JSON object; callers then pick fields under Data.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void deepLinkOpensTheBookAtVolumeSectionAndPageAndLogsTheVisit() throws Exception {
        signIn("ali", "ali-pass");
        // The query asks for page 4 of volume 2, section 4, and the manifest must route the link
        // to PageActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://library.example/view/101?pageNumber=4&volumeNumber=2&sectionNumber=4"));
        assertEquals(PageActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        // Page 4 sits at list position 3. Throughout these tests a page's list position is its
        // number minus one.
        PageActivity activity = open(link.setClass(RuntimeEnvironment.getApplication(), PageActivity.class), 3).get();

        assertTrue(pageText(activity.bookPageFragment, 3).contains("نسخه خطی کتابی است که با دست نوشته شده است"));
        // The visit is logged asynchronously, so this polls the server until the most recent
        // visited book is 101 in volume 2. Checked exceptions become AssertionErrors because the
        // condition lambda cannot throw them.
        waitFor(() -> {
            try {
                JsonObject last = ask("ali", "book/getClientLastVisitedBookList", "{\"offset\":0,\"limit\":1}")
                        .getAsJsonArray("Data").get(0).getAsJsonObject();
                return last.get("bookId").getAsInt() == 101 && last.get("volumeNumber").getAsInt() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void leavingStoresTheLastPageAndReopeningFromHistoryLandsThere() throws Exception {
        signIn("sara", "sara-pass");
        ActivityController<PageActivity> controller = open(book(101, 2, 4, 5), 4);

        // Page 5 is list position 4. Stopping there should store volume 2, section 4, page 5.
        leave(controller, 4);
        // Both caches fill after the stop without the test waiting on them, so poll until both are
        // present.
        waitFor(() -> CacheManagerNL.getInstance().getBookHistory(101) != null
                && !CacheManagerNL.getInstance().getLastVisitedPages().isEmpty());
        LocalLastVisitedPage last = CacheManagerNL.getInstance().getLastVisitedPages().get(0);
        assertEquals(2, last.volumeNumber);
        assertEquals(4, last.sectionId);
        assertEquals(5, last.pageNumber);
        LocalVisitedBookHistory history = CacheManagerNL.getInstance().getBookHistory(101);
        assertEquals(List.of(2, 4, 5), List.of(history.volumeNumber, history.sectionId, history.pageNumber));

        // A book row asks for volume 1; the stored volume is the one sent.
        PageActivity.openPage(controller.get(), 101, 1, 0, 0, true);
        Intent reopen = shadowOf(controller.get()).getNextStartedActivity();
        // The reopen intent carries the stored volume 2, not the volume 1 passed to openPage.
        assertEquals(2, reopen.getIntExtra("voln", 0));
        PageActivity again = open(reopen, 4).get();
        assertTrue(pageText(again.bookPageFragment, 4).contains("نگهداری نسخه‌های خطی دشوار است"));
    }

    @Test
    public void readingTimeLogReachesTheServer() throws Exception {
        signIn("ali", "ali-pass");
        // Pages of study credit left before reading, read from the server as the baseline.
        int before = ask("ali", "user/getRemainedCredit", "{}").getAsJsonObject("Data").get("numberOfPageCanStudy").getAsInt();
        ActivityController<PageActivity> controller = open(book(102, 1, 1, 1), 0);
        long shown = System.currentTimeMillis();
        // Keeps the first page on screen for more than 5.2 seconds of real time before scrolling
        // away. This makes the test take at least that long.
        waitFor(() -> System.currentTimeMillis() - shown > 5200);

        BookPageFragment fragment = controller.get().bookPageFragment;
        fragment.recyclerView.mRecyclerView.scrollToPosition(3);
        ReadingLogger logger = ReadingLogger.getInstance(controller.get());
        // Scrolling away makes the logger queue reading logs. The test waits for at least one,
        // then counts them before stopping.
        waitFor(() -> !logger.pendingLogs.isEmpty());
        int logged = logger.pendingLogs.size();
        // Stopping the reader sends the queued logs; the queue empties once the server has taken
        // them.
        controller.pause().stop();

        waitFor(() -> logger.pendingLogs.isEmpty());
        int after = ask("ali", "user/getRemainedCredit", "{}").getAsJsonObject("Data").get("numberOfPageCanStudy").getAsInt();
        // Each log the server received cost exactly one page of study credit.
        assertEquals(before - logged, after);
    }

    @Test
    public void aContentsEntryOfAnotherBookOpensItAtTheEntrysVolume() throws Exception {
        signIn("sara", "sara-pass");
        PageActivity reader = open(book(102, 1, 1, 1), 0).get();
        IndexFragment.TOCWrapper entry = new IndexFragment.TOCWrapper();
        // An entry for book 101, volume 2, section 3, page 1, selected while the reader shows book
        // 102.
        entry.toc = new Gson().fromJson("{\"bookId\":101,\"volumeNumber\":2,\"section\":3,\"pageNumber\":1}", Toc.class);

        reader.onTocSelected(entry);
        BookPageFragment page = reader.bookPageFragment;
        // The reader must switch its metadata to book 101 and show that entry's text at the first
        // visible position.
        waitFor(() -> page.bookMetaData.getBookId() == 101
                && pageText(page, page.getFirstVisiblePosition()).contains("کتابخانه جایی بود که دانش را گرد می‌آورد"));
    }
}
