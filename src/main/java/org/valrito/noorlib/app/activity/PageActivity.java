/*
 * Hosts the reading screen for one book. It takes the book, volume, section and page either from a
 * view link or from int extras, logs the visit, wires the toolbar buttons and coach marks, then
 * fetches the book's metadata before it puts a BookPageFragment in the page container.
 * Table-of-contents picks and EventBus PageInfo events either move within the current book through
 * goToPage or switch books by resetting the position fields and fetching metadata again, while
 * recent-page picks start a new PageActivity through openPage. The fields bookId, volumeNumber,
 * sectionId and pageNumber are the shared position that loadBookMeta reads, so they must be set
 * before it is called.
 */
package org.valrito.noorlib.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.yariksoffice.lingver.Lingver;

import app.ui.listeners.DeferredActionTask;
import app.ui.listeners.ToolbarClickListener;

import java.util.List;

import org.valrito.android.net.NetworkUtils;
import org.valrito.android.text.Fonts;
import org.valrito.coach_mark.CoachMarkItem;
import org.valrito.coach_mark.NoorCoachMark;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.NoorlibCoachMark;
import org.valrito.noorlib.app.components.dialog.GoToDialog;
import org.valrito.noorlib.app.fragment.ArcAppBarFragment;
import org.valrito.noorlib.app.fragment.BookPageFragment;
import org.valrito.noorlib.app.fragment.IndexFragment;
import org.valrito.noorlib.app.fragment.RecentFragment;
import org.valrito.noorlib.app.fragment.SingleBookContentMatch;
import org.valrito.noorlib.app.fragment.TocInBookFragment;
import org.valrito.noorlib.app.net.LocalLastVisitedPage;
import org.valrito.noorlib.app.net.LocalVisitedBookHistory;
import org.valrito.noorlib.app.net.PageInfo;
import org.valrito.noorlib.app.net.PageTitleChangeEvent;
import org.valrito.noorlib.app.net.PageViewModeChanged;
import org.valrito.noorlib.app.net.model.BookMetaData;
import org.valrito.noorlib.app.net.model.Toc;
import org.valrito.noorlib.app.net.model.request.MetaDataRequest;
import org.valrito.noorlib.app.net.model.request.UserStudyLog;
import org.valrito.noorlib.app.net.viewmodel.ProcessText;
import org.valrito.noorlib.app.widget.Toast.SmartToast;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;
import org.valrito.noorlib.util.FireBaseEventUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PageActivity extends BaseActivity implements TocInBookFragment.TocInBookInteraction, BookPageFragment.PageFragmentInteraction, RecentFragment.OnFragmentInteractionListener, GoToDialog.GoToListener {
    /**
     * Marks an unchosen sectionId or pageNumber; loadBookMeta compares against it to decide
     * whether to pick a default start position.
     */
    public static final int ZERO = 0;
    public SearchView searchView;
    public AppBarLayout appBar;
    public Toolbar toolbar;
    /**
     * Null until the first successful metadata load creates it; later loads reuse it and only push
     * new metadata and a new position into it.
     */
    public BookPageFragment bookPageFragment;
    /**
     * Rebuilt on every successful metadata load so it carries the current book; showTocFragment
     * adds it under the tag "index".
     */
    public TocInBookFragment tocFragment;
    /**
     * Current reading position. A zero sectionId together with a zero pageNumber lets loadBookMeta
     * substitute the first section's start page.
     */
    public int bookId;
    public int volumeNumber;
    public int sectionId;
    public int pageNumber;
    /**
     * Kept across recreation through the "book_meta" key written in onSaveInstanceState and read
     * back in onRestoreInstanceState.
     */
    public BookMetaData bookMeta;
    public NoorCoachMark coachMark;
    public ProgressBar progressBar;
    public ImageView downloadButton, settingButton, dictionaryButton;
    /**
     * Mirrors the enabled flag of the last PageViewModeChanged event.
     */
    public boolean viewModeVisible = true;
    public Menu menu;
    public SingleBookContentMatch contentMatch;
    /**
     * Passed to BookPageFragment for highlighting; set only from the "and" extra and empty when
     * that extra is absent.
     */
    public String highlightQuery = "";

    public final NoorlibCoachMark coachMarkHelper = new NoorlibCoachMark();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page);
        // Items are added to this coach mark here, in loadBookMeta and in onPageViewModeChanged;
        // it is shown only from onPageViewModeChanged.
        coachMark = new NoorCoachMark(this, findViewById(R.id.page_activity_root), NoorCoachMark.Type.SHOW_ALL);

        // Two entry shapes are read: a link whose path and query carry the position, or int extras
        // as written by openPageWithQuery. With neither, every position field keeps its default of
        // zero.
        if (getIntent().getData() != null) {
            String rawUri = getIntent().getDataString();
            int bookIndex = rawUri.indexOf("view/");
            // Book id is the text between "view/" and the first "?". For
            // ".../view/4521?pageNumber=3&volumeNumber=1&sectionNumber=7" it parses as 4521. A
            // link without either marker cannot be parsed here.
            String bookIdString = rawUri.substring(bookIndex + 5, rawUri.indexOf("?"));
            bookId = Integer.parseInt(bookIdString);


            // A zero id cannot be loaded, so the user gets an error toast and the screen closes;
            // the return stops the rest of setup from running on a finishing activity.
            if (bookId == 0) {
                SmartToast.makeError(PageActivity.this, getString(R.string.load_book_failed), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            // All three query parameters must be present and numeric, since Integer.parseInt
            // throws on null or non-numeric text.
            pageNumber = Integer.parseInt(getIntent().getData().getQueryParameter("pageNumber"));
            volumeNumber = Integer.parseInt(getIntent().getData().getQueryParameter("volumeNumber"));
            sectionId = Integer.parseInt(getIntent().getData().getQueryParameter("sectionNumber"));

        } else if (getIntent().getExtras() != null) {

            // Keys match those written by openPageWithQuery. Missing "sid" and "pn" default to
            // zero, which lets loadBookMeta choose the first section; a missing "voln" defaults to
            // volume 1.
            bookId = getIntent().getIntExtra("bid", 0);

            if (bookId == 0) {
                SmartToast.makeError(PageActivity.this, getString(R.string.load_book_failed), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            sectionId = getIntent().getIntExtra("sid", 0);
            pageNumber = getIntent().getIntExtra("pn", 0);
            volumeNumber = getIntent().getIntExtra("voln", 1);

            Bundle bundle = getIntent().getExtras();
            this.highlightQuery = bundle.getString("and", "");
            bundle.getInt("totalResultCount", 0);

        }
        // The visit record is handed to a background task only when a network is available;
        // offline visits are not queued here.
        UserStudyLog userStudyLog = new UserStudyLog();
        userStudyLog.setBookId(bookId);
        userStudyLog.setVolumeNumber(volumeNumber);
        userStudyLog.setLanguage(Lingver.getInstance().getLanguage());
        if (NetworkUtils.isNetworkAvailable(ReadingLogger.getInstance(PageActivity.this).context)) {
            AsyncTask.execute(new DeferredActionTask(0, userStudyLog));
        }
        appBar = findViewById(R.id.app_bar);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar);
        // The toolbar must become the support action bar before the up arrow is enabled and before
        // onCreateOptionsMenu inflates into it.
        setSupportActionBar(toolbar);
        MainActivity.applyToolbarFont(toolbar, this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView goTo = findViewById(R.id.go_to);
        // Every toolbar button shares ToolbarClickListener and is told apart only by the int
        // passed with it.
        goTo.setOnClickListener(new ToolbarClickListener(this, 0));
        coachMark.addItem(goTo, new CoachMarkItem(8, NoorlibApp.appContext, NoorlibApp.appContext.getString(R.string.coachmark_8)));
        settingButton = findViewById(R.id.txt_setting);
        dictionaryButton = findViewById(R.id.dictionary);
        settingButton.setOnClickListener(new ToolbarClickListener(this, 1));

        ImageView listButton = findViewById(R.id.list);
        listButton.setOnClickListener(new ToolbarClickListener(this, 2));

        downloadButton = findViewById(R.id.download);
        ImageView downloadPermissionImg = findViewById(R.id.download_permission);
        downloadButton.setOnClickListener(new ToolbarClickListener(this, 3));

        findViewById(R.id.info).setOnClickListener(new ToolbarClickListener(this, 4));
        coachMark.addItem(findViewById(R.id.info), new CoachMarkItem(5, NoorlibApp.appContext, NoorlibApp.appContext.getString(R.string.coachmark_5)));

        coachMark.addItem(listButton, new CoachMarkItem(9, NoorlibApp.appContext, NoorlibApp.appContext.getString(R.string.coachmark_9)));
        // loadBookMeta shows progressBar and changes downloadButton, so it must run after both are
        // looked up above.
        if (bookMeta == null) {
            loadBookMeta();
        } else {
            String bookIdForFireBase = String.valueOf(bookId);
            String bookName = bookMeta.getBookTitle();
            Bundle bundle = new Bundle();
            bundle.putString("Id", bookIdForFireBase);
            bundle.putString("Title", bookName);
            FireBaseEventUtil.logEvent(bundle, "onBookClick");
        }
        // changePage and changeTitle use EventBus's default posting mode and run on whatever
        // thread posts the event; onPageViewModeChanged and onProcessText are delivered on the
        // main thread.
        EventBus.getDefault().register(this);
        dictionaryButton.setOnClickListener(new ToolbarClickListener(this, 5));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept on the activity; invalidateOptionsMenu in loadBookMeta rebuilds it so
        // the search item's visibility follows the loaded metadata.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_page_activity, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchMenuItem.getActionView();
        // search_src_text is the id of the EditText inside the appcompat SearchView; it is
        // restyled to white, light font, 14sp and right-aligned text.
        EditText editText = searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(ContextCompat.getColor(this, R.color.white));
        editText.setHintTextColor(ContextCompat.getColor(this, R.color.white));
        editText.setTypeface(Fonts.fontLight.getTypeface(this));
        editText.setHint(R.string.search_hint);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // setBackgroundTintList exists on views only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                String bookIdForFireBase = String.valueOf(bookId);
                Bundle bundle = new Bundle();
                bundle.putString("BookId", bookIdForFireBase);
                bundle.putString("Title", query);
                FireBaseEventUtil.logEvent(bundle, "SearchInBook");

                // Each submit builds a fresh match list for this book and wires result selection
                // back to this activity with the submitted query.
                contentMatch = SingleBookContentMatch.newInstance(bookId, query);
                BookSearchItemSelectedListener listener = new BookSearchItemSelectedListener(PageActivity.this, query);
                contentMatch.itemSelectedListener = listener;
                ArcAppBarFragment fragment = new ArcAppBarFragment();
                // Popping the "search" entry inclusively removes any earlier result overlay first,
                // so repeated searches replace one another instead of stacking back-stack entries.
                getSupportFragmentManager().popBackStack("search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragment.setContent(contentMatch, query);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(android.R.id.content, fragment, "search");
                ft.addToBackStack("search");
                ft.commit();
                // Returning false lets the SearchView also run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Before metadata arrives the search item stays visible; once loaded, a book with image
        // content but no text content hides it.
        if (bookMeta != null) {
            if (bookMeta.hasImageContent() && !bookMeta.hasTextContent()) {
                searchMenuItem.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        @SuppressLint("NonConstantResourceId") int id = item.getItemId();

        // Home behaves as back, so an open overlay is popped before the screen finishes.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.stack:
                // The recent list comes from the cache; the dialog opens only when the list is
                // non-empty, otherwise a warning toast is shown.
                List<LocalLastVisitedPage> lastVisitedPageList = CacheManagerNL.getInstance().getLastVisitedPages();
                if (lastVisitedPageList != null && lastVisitedPageList.size() > 0) {
                    RecentFragment fragment = new RecentFragment();
                    Bundle bundle = new Bundle();
                    fragment.setArguments(bundle);
                    fragment.show(getSupportFragmentManager(), "recent");
                } else {
                    SmartToast.makeWarning(PageActivity.this, getString(R.string.recent_is_empty), Toast.LENGTH_SHORT).show();
                }
                break;

        }
        // Every item, handled or not, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests metadata for the current bookId in the app language. On success it stores the
     * result, logs an event, resolves a default start position, creates or moves the page
     * fragment, rebuilds the table of contents, sets the download button opacity and posts a title
     * event. On error or an empty reply it only hides the progress bar and shows a toast, leaving
     * bookMeta as it was.
     */
    public final void loadBookMeta() {
        progressBar.setVisibility(View.VISIBLE);
        MetaDataRequest request = new MetaDataRequest(bookId, Lingver.getInstance().getLanguage());
        Service service = Service.getInstance();
        service.enqueue(service.webApi.getBookMetaData(request), new ServiceResultCallback() {
            @Override
            public void onSuccess(Object response) {
                BookMetaData result = (BookMetaData) response;
                progressBar.setVisibility(View.GONE);
                // A null result keeps any earlier metadata and skips every later step, including
                // fragment creation.
                if (result == null) {
                    Log.d("Page_Activity", "meta null");
                    return;
                }
                bookMeta = result;
                boolean first = false;

                String bookIdForFireBase = String.valueOf(bookId);
                String bookName = bookMeta.getBookTitle();
                Bundle bundle = new Bundle();
                bundle.putString("Id", bookIdForFireBase);
                bundle.putString("Title", bookName);
                FireBaseEventUtil.logEvent(bundle, "onBookClick");
                // A default applies only when both section and page are zero. Example: sectionId
                // 0, pageNumber 0, first section numbered 3 starting at page 11 gives sectionId 3,
                // pageNumber 11. With pageNumber 25 nothing changes and section 0 is passed on;
                // with no sections both stay zero.
                if (sectionId == ZERO) {
                    first = pageNumber == ZERO;
                    List<BookMetaData.Volume.Section> sectionList = bookMeta.getSections();
                    if (first && bookMeta.getSections().size() > 0) {
                        sectionId = bookMeta.getSections().get(0).getSectionNumber();
                        pageNumber = bookMeta.getSections().get(0).getStartPage();
                    }
                }
                invalidateOptionsMenu();
                // The first load adds the page fragment as back-stack entry "page", so a count of
                // one means only the page is showing; onBackPressed, changePage and onTocSelected
                // rely on that. commitAllowingStateLoss keeps a callback that arrives after state
                // is saved from throwing.
                if (bookPageFragment == null) {
                    bookPageFragment = BookPageFragment.newInstance(bookId, volumeNumber, sectionId, pageNumber, highlightQuery);
                    bookPageFragment.interaction = PageActivity.this;
                    bookPageFragment.setBookMetaData(bookMeta);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.pl, bookPageFragment, null);
                    ft.addToBackStack("page");
                    ft.commitAllowingStateLoss();
                } else {
                    bookPageFragment.setBookMetaData(bookMeta);
                    bookPageFragment.goToPage(volumeNumber, sectionId, pageNumber);

                }
                // A new table-of-contents fragment replaces the old reference on each load,
                // carrying the metadata under the "book" argument.
                TocInBookFragment fragment = new TocInBookFragment();
                Bundle arguments = new Bundle();
                arguments.putSerializable("book", bookMeta);
                fragment.setArguments(arguments);
                tocFragment = fragment;
                tocFragment.interaction = PageActivity.this;

                // Half opacity marks a book with neither text nor image download permission; the
                // button keeps its click listener either way.
                if (bookMeta.hasTextDownloadPermission() || bookMeta.hasImageDownloadPermission())
                    downloadButton.setAlpha(1f);
                else
                    downloadButton.setAlpha(.5f);
                coachMark.addItem(downloadButton, new CoachMarkItem(6, NoorlibApp.appContext, NoorlibApp.appContext.getString(R.string.coachmark_6)));
                if (bookMeta.getVolumes() != null) {
                    // The subtitle is a volume label only for books with more than one volume, for
                    // example 3 volumes and volumeNumber 2 gives the label followed by 2; a single
                    // volume posts an empty subtitle, which changeTitle does not apply.
                    EventBus.getDefault().post(new PageTitleChangeEvent(bookMeta.getBookTitle(), bookMeta.getVolumes().size() > 1 ? "جلد " + volumeNumber : ""));
                }
            }

            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
                SmartToast.makeError(PageActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEmpty() {
                progressBar.setVisibility(View.GONE);
                Log.d("Page_Activity", "meta empty");
                SmartToast.makeError(PageActivity.this, PageActivity.this.getString(R.string.load_book_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLastVisitedPageSelected(LocalLastVisitedPage page) {
        // Starts a new PageActivity instead of moving this one; false makes it use the given
        // position rather than the stored history.
        openPage(this, page.bookId, page.volumeNumber, page.sectionId, page.pageNumber, false);
    }

    @Override
    public void onPageSelected(int volumeNumber, int sectionNumber, int pageNumber) {
        // A pick from the in-book contents stays in the current book and only moves the page
        // fragment.
        bookPageFragment.goToPage(volumeNumber, sectionNumber, pageNumber);
    }

    @Override
    public void onDismissed() {

    }

    @Subscribe
    public void changePage(PageInfo pageInfo) {
        if (bookId != pageInfo.getBookId()) {
            bookId = pageInfo.getBookId();
            sectionId = pageInfo.getSectionId();
            pageNumber = pageInfo.getPageNumber();
            Fragment infoFragment = getSupportFragmentManager().findFragmentByTag("info");
            if (infoFragment != null) {
                FragmentTransaction f = getSupportFragmentManager().beginTransaction();
                f.remove(infoFragment);
                f.commit();
                getSupportFragmentManager().popBackStack();
            }
            loadBookMeta();
        } else {
            // Stored history wins: an event for section 5 page 40 with history at section 2 page
            // 17 opens section 2 page 17.
            LocalVisitedBookHistory bookHistory = CacheManagerNL.getInstance().getBookHistory(pageInfo.getBookId());
            if (bookHistory != null) {
                pageInfo.setSectionId(bookHistory.sectionId);
                pageInfo.setPageNumber(bookHistory.pageNumber);
            }
            // More than one entry means an overlay sits above "page"; popping it immediately
            // settles the stack before the page fragment is moved and shown.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            bookPageFragment.goToPage(volumeNumber, pageInfo.getSectionId(), pageInfo.getPageNumber());
            Fragment infoFragment = getSupportFragmentManager().findFragmentByTag("info");

            if (infoFragment != null) {
                FragmentTransaction f = getSupportFragmentManager().beginTransaction();
                f.remove(infoFragment);
                f.commit();
                getSupportFragmentManager().popBackStack();
            }

            // Shown explicitly so the page is visible even if a transaction had hidden it.
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(bookPageFragment);
            ft.commit();

        }
    }

    @Subscribe
    public void changeTitle(PageTitleChangeEvent event) {
        // The event's oldTitle is the toolbar title; a non-empty newTitle becomes the subtitle
        // with its digits converted by toPersianDigits.
        toolbar.setTitle(event.oldTitle);
        if (event.newTitle != null && !event.newTitle.isEmpty())
            toolbar.setSubtitle(MainActivity.toPersianDigits(event.newTitle));
    }

    /**
     * Same as openPageWithQuery with no search query.
     */
    public static void openPage(Context context, int bookId, int volumeNumber, int sectionId, int pageNumber, boolean appearAtHistory) {
        openPageWithQuery(bookId, volumeNumber, sectionId, pageNumber, context, null, appearAtHistory);
    }

    public static void openPageWithQuery(int bookId, int volumeNumber, int sectionId, int pageNumber, Context context, String query, boolean appearHistory) {
        Intent intent = new Intent(context, PageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("bid", bookId);
        // With appearHistory the passed section, page and volume are ignored for the stored
        // history; with no history only "bid" is written, so the new screen defaults to section 0,
        // page 0, volume 1 and loadBookMeta picks the first section.
        if (appearHistory) {
            LocalVisitedBookHistory bookHistory = CacheManagerNL.getInstance().getBookHistory(bookId);
            if (bookHistory != null) {
                bundle.putInt("sid", bookHistory.sectionId);
                bundle.putInt("pn", bookHistory.pageNumber);
                bundle.putInt("voln", bookHistory.volumeNumber);
            }
        } else {
            bundle.putInt("sid", sectionId);
            bundle.putInt("pn", pageNumber);
            bundle.putInt("voln", volumeNumber);
        }
        // A null query writes no "and" key, leaving the new screen's highlightQuery empty.
        if (query != null) {
            bundle.putString("and", query);
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPageViewModeChanged(PageViewModeChanged event) {
        // The settings and dictionary buttons both follow the same flag.
        settingButton.setVisibility(event.enabled ? View.VISIBLE : View.GONE);
        dictionaryButton.setVisibility(event.enabled ? View.VISIBLE : View.GONE);

        viewModeVisible = event.enabled;

        coachMark.addItem(settingButton, new CoachMarkItem(7, NoorlibApp.appContext, NoorlibApp.appContext.getString(R.string.coachmark_7)));
        coachMark.showWithDelay();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in onCreate so a destroyed activity stops
        // receiving events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores whatever onSaveInstanceState stored, which is null if metadata never loaded.
        if (savedInstanceState.containsKey("book_meta"))
            bookMeta = (BookMetaData) savedInstanceState.getSerializable("book_meta");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("book_meta", bookMeta);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every stop flushes pending reading logs, and that flush only sends when a network is
        // available.
        ReadingLogger.getInstance(PageActivity.this).submitPendingLogs();
    }

    @Override
    public void onTocSelected(IndexFragment.TOCWrapper item) {
        Toc toc = item.toc;

        if (toc.getBookId() == bookId) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStackImmediate();
            }
            bookPageFragment.goToPage(toc.getVolumeNumber(), toc.getSection(), toc.getPageNumber());
            clearOverlayFragments();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.show(bookPageFragment);
            ft.commit();
        } else {
            clearOverlayFragments();
            bookId = toc.getBookId();
            volumeNumber = toc.getVolumeNumber();
            sectionId = toc.getSection();
            pageNumber = toc.getPageNumber();
            loadBookMeta();
        }
    }

    /**
     * Removes the "index" and "info" overlays if present and pops one back-stack entry for each
     * one found; the pops are queued, not immediate.
     */
    public final void clearOverlayFragments() {
        Fragment indexItemFragment = getSupportFragmentManager().findFragmentByTag("index");
        if (indexItemFragment != null) {
            FragmentTransaction f = getSupportFragmentManager().beginTransaction();
            f.remove(indexItemFragment);
            f.commit();
            getSupportFragmentManager().popBackStack();
        }

        Fragment infoFragment = getSupportFragmentManager().findFragmentByTag("info");
        if (infoFragment != null) {
            FragmentTransaction f = getSupportFragmentManager().beginTransaction();
            f.remove(infoFragment);
            f.commit();
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        // With one entry only the page fragment remains, and popping it would leave an empty
        // container, so the screen finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public final void showTocFragment() {
        // Added only after metadata has loaded and when not already shown; the "index" back-stack
        // entry lets back close it.
        if (bookMeta != null && tocFragment != null && !tocFragment.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.page_activity_root, tocFragment, "index");
            ft.addToBackStack("index");
            ft.commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProcessText(ProcessText event) {
        throw new NullPointerException();
    }
}
