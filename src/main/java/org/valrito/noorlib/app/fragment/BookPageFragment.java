/*
 * Shows a book as one scrolling list with an item per page, either as parsed text or as a zoomable
 * page image, with a bottom bar that switches modes and steps through search results held by the
 * Searcher singleton. loadPage creates empty placeholders only: each item schedules a delayed
 * action 1.2 s after bind, and loadPageContent fetches the page and caches it in a SparseArray
 * keyed by adapter position, which isPageLoaded, the reading timers and onPause all read.
 * getSectionForPage, getPageNumber and goToPage translate between adapter positions and volume,
 * section and page numbers. The scroll listener, onPause and updateReadingTimes start and stop
 * per-item timers, and pages shown longer than the logger's threshold are sent as StudyLog
 * entries. onCreate registers the preference and EventBus listeners that onDestroy removes.
 */
package org.valrito.noorlib.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;
import com.livefront.bridge.Bridge;
import com.yariksoffice.lingver.Lingver;

import app.listeners.BookPageAdapterListener;
import app.listeners.BookPageClickListener;
import app.listeners.HeaderOffsetListener;
import app.listeners.ItemClickListener;
import app.listeners.UrlTouchListener;

import icepick.State;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ui.listeners.BackgroundTask;

import okhttp3.ResponseBody;

import org.valrito.android.net.NetworkUtils;
import org.valrito.android.widget.ButtonEx;
import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.ConfigKey;
import org.valrito.noorlib.app.Configuration;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.activity.ReadingLogger;
import org.valrito.noorlib.app.components.StyleCallback;
import org.valrito.noorlib.app.components.dialog.BookSettingDialog;
import org.valrito.noorlib.app.fragment.dictionary.DictionaryFragment;
import org.valrito.noorlib.app.net.BookParagData;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.HighlightedPageContentResult;
import org.valrito.noorlib.app.net.LocalLastVisitedPage;
import org.valrito.noorlib.app.net.LocalVisitedBookHistory;
import org.valrito.noorlib.app.net.PageTitleChangeEvent;
import org.valrito.noorlib.app.net.PageViewModeChanged;
import org.valrito.noorlib.app.net.Searcher;
import org.valrito.noorlib.app.net.StudyLog;
import org.valrito.noorlib.app.net.model.BookContentSearchResult;
import org.valrito.noorlib.app.net.model.BookCreator;
import org.valrito.noorlib.app.net.model.BookMetaData;
import org.valrito.noorlib.app.net.model.BookMetaData.Volume;
import org.valrito.noorlib.app.net.model.BookMetaData.Volume.Section;
import org.valrito.noorlib.app.net.model.PageImageContent;
import org.valrito.noorlib.app.net.model.PageTextContent;
import org.valrito.noorlib.app.net.model.request.PageHighlightedRequest;
import org.valrito.noorlib.app.net.model.request.PageRequest;
import org.valrito.noorlib.app.text.NBKParser;
import org.valrito.noorlib.app.widget.SmartLoadingView;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;
import org.valrito.noorlib.util.DialogUtils;
import org.valrito.noorlib.util.FireBaseEventUtil;
import org.valrito.noorlib.util.ThemeHelper;
import org.valrito.util.TextUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.runnables.DispatchRunnable;
import app.runnables.ViewActionRunnable;

@SuppressLint("ParcelCreator")
public class BookPageFragment extends SmartFragmentRecyclerView<List<BookParagData>>
        implements Parcelable, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Running mean, in pixels, of laid-out text heights; because it is static, every instance
     * shares it. The layout listeners in showText and bindHtmlText update it.
     * BookListItemView.bind uses it for placeholder heights only when it is above 0, below the
     * view-based bound, and more than 20 pages are cached.
     */
    public static int averagePageHeight;

    /**
     * Current search text; empty means no search. While it is non-empty, freshly fetched text
     * pages are shown through bindHtmlText instead of showText and are also kept in
     * highlightedPages.
     */
    @State
    public String query;

    /**
     * Read only in search(), which casts it to PageActivity, so a non-null value must be that
     * activity.
     */
    public PageFragmentInteraction interaction;
    /**
     * Built with code 0; createItemViewFactory returns new listeners with code 1 or 2 rather than
     * this one.
     */
    public final BookPageAdapterListener itemViewFactory = new BookPageAdapterListener(this, 0);


    public TextViewEx pdfModeButton;
    public CardView searchModeCard;
    public CardView searchBottomResultRoot;
    public TextViewEx textModeButton;
    /**
     * Book id from the "bid" argument or saved state. Search requests, highlight requests and
     * study logs use it, while page fetches take the id from bookMetaData.
     */
    @State
    public int bookId;
    /**
     * sectionId and pageNumber come from the arguments and from goToPage, and search() joins them
     * into its result key. They are not saved state, so after a restore pageNumber is 0 until
     * onCreateView raises it to 1.
     */
    public int sectionId;
    public int pageNumber;
    @State
    public BookMetaData bookMetaData;
    /**
     * Volume shown; a missing argument gives 1. It is not saved state, so a restore starts it at
     * 0, and getCurrentVolume and goToPage then fall back to the first volume when no volume
     * carries the number.
     */
    public int volumeNumber;
    /**
     * Created in onCreate and shared by every item view for page text, highlighted text and
     * footnotes.
     */
    public NBKParser parser;
    public ImageButton searchNextButton;
    public ImageButton searchPrevButton;
    /**
     * Set in onCreate and cleared by the first onDataLoaded that sees an empty query, so the
     * posted action runs at most once per onCreate.
     */
    public boolean isFirstView = false;
    /**
     * Chooses between text and image items. It changes through setBookMetaData, onViewCreated, and
     * page responses whose provided content type names the other mode.
     */
    public boolean isTextMode = true;
    /**
     * 1-based index into Searcher.results; updateSearchResult reads element index - 1.
     */
    public int searchResultIndex = 1;
    public TextViewEx searchResultNumberText;

    /**
     * tempPageNumber and tempSection are filled from the first visible item in
     * onSaveInstanceState, just before Bridge writes the state.
     */
    @State
    public int tempPageNumber;

    @State
    public int tempSection;

    /**
     * Text pages fetched so far, keyed by adapter position rather than by page number. They are
     * stored with putSparseParcelableArray, so PageTextContent has to be Parcelable. goToPage
     * empties this map when the volume changes.
     */
    @State
    public SparseArray<PageTextContent> loadedPage;
    /**
     * Image pages, keyed by adapter position like loadedPage; they are read instead of loadedPage
     * while isTextMode is false.
     */
    @State
    public SparseArray<PageImageContent> loadedPageImage;
    /**
     * Text pages fetched while a query was active; they are not saved state. isPageLoaded counts
     * them in text mode and saveReadingTime falls back to them. A search closed with showCard
     * false, or a change of volume, clears them.
     */
    public SparseArray<PageTextContent> highlightedPages;
    @Override
    public final void initRecyclerView() {
    }

    /**
     * query starts empty so the isEmpty() checks work before arguments or saved state fill it.
     */
    public BookPageFragment() {
        new PointF();
        query = "";
    }


    /**
     * Needs at least one section, because getSectionForPage returns null for a book without
     * sections.
     */
    public final int getCurrentSectionId() {
        return getSectionForPage(getFirstVisiblePosition()).getSectionNumber();
    }


    /**
     * The requested page number is ignored. The result holds one entry per page counted by
     * getTotalPageCount, across the sections of every volume, and each entry is a list with one
     * emptied BookParagData. Example: sections covering pages 1-10 and 11-15 give 15 placeholders.
     * The item views fetch the real content later.
     */
    @Override
    public final DataResult<List<List<BookParagData>>> loadPage(int pageNumber) {
        ArrayList<List<BookParagData>> pages = new ArrayList<>(getTotalPageCount());
        for (int i = 0; i < getTotalPageCount(); i++) {
            BookParagData paragData = new BookParagData();
            paragData.clearParagText();
            List<BookParagData> pageContents = new ArrayList<>();
            pageContents.add(paragData);
            pages.add(pageContents);
        }
        return new DataResult<>(pages);

    }


    @Override
    public final DisplayingMod getDisplayingMode() {
        return DisplayingMod.COMPLETE;
    }

    /**
     * Gives code 1 when isTextMode holds and code 2 otherwise, so the result follows isTextMode at
     * the time of each call.
     */
    @Override
    public final ItemViewFactory createItemViewFactory() {
        if (isTextMode) {
            return new BookPageAdapterListener(this, 1);
        }
        return new BookPageAdapterListener(this, 2);

    }

    /**
     * Without bookMetaData nothing loads, because loadPage and getTotalPageCount read its
     * sections.
     */
    @Override
    public final void loadData() {
        if (bookMetaData != null)
            super.loadData();
    }

    /**
     * On the first load with no search, isFirstView is cleared and ActionRunnable(2, this) is
     * posted to the list, so it runs after the current message. With a query the flag stays set
     * and nothing is posted.
     */
    @Override
    public final void onDataLoaded(DataResult<List<List<BookParagData>>> result) {
        super.onDataLoaded(result);
        Log.d("FIRST_VIEW", isFirstView ? "True" : "False");
        if (isFirstView && query.isEmpty()) {
            isFirstView = false;
            recyclerView.post(new ActionRunnable(2, this));
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Before any items exist, the loading view shows only its progress indicator, with retry
        // hidden and disabled.
        if (items.size() == 0) {
            SmartLoadingView loadingView = this.loadingView;
            SmartLoadingView.hideView(loadingView.retryButton);
            SmartLoadingView.hideView(loadingView.messageView);
            SmartLoadingView.hideView(loadingView.emptyView);
            loadingView.progressView.setVisibility(View.VISIBLE);
            loadingView.retryButton.setEnabled(false);
        }

        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white));
        // A book with only one kind of content is forced into that mode. Only books with both
        // kinds show the mode switch card, which onCreateView creates invisible.
        if (this.bookMetaData != null) {
            if (!this.bookMetaData.hasImageContent()) {
                isTextMode = true;
                EventBus.getDefault().post(new PageViewModeChanged(isTextMode));
            } else if (!this.bookMetaData.hasTextContent()) {
                isTextMode = false;
                EventBus.getDefault().post(new PageViewModeChanged(isTextMode));
            }  else if (this.bookMetaData.hasImageContent()) {
                searchModeCard.setVisibility(View.VISIBLE);
            }
        }

    }
    /**
     * showConnectionError sets this the first time it shows its dialog. While it is true, later
     * calls skip the dialog but still stop scrolling.
     */
    public boolean connectionErrorShown = false;
    /**
     * Kept so onDestroyView can remove it from the activity's app bar.
     */
    public HeaderOffsetListener offsetListener;
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // New caches are made here; onCreateView, which runs later, may replace them with restored
        // ones through Bridge.
        this.loadedPage = new SparseArray<>();
        this.loadedPageImage = new SparseArray<>();
        this.highlightedPages = new SparseArray<>();
        parser = new NBKParser();
        // Arms the one-shot action in onDataLoaded.
        isFirstView = true;
        // Both registrations are paired with the unregister calls in onDestroy().
        Configuration.getInstance().preferences.registerOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().register(this);

    }

    /**
     * Takes the view height and its on-screen location (y in locations[1]). It returns false
     * unless isAdded() holds. A 50 px band at the top and bottom of the display does not count. The
     * item is visible if its top or bottom falls inside the band, or if it spans the whole band.
     * Example: display 2000 px, band 50..1950; a top of 1960 with height 500 is not visible, a top
     * of 10 with height 100 is.
     */
    public final boolean isItemVisibleOnScreen(int height, int[] locations) {
        boolean retValue = false;
        if (isAdded()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int rHeight = displayMetrics.heightPixels - 50;
            // The top must be strictly below 50 px. A top of exactly 50 is judged by the bottom
            // test instead: with height 10 its bottom is 60, so the item counts as visible.
            if ((locations[1] > 50) && (locations[1] <= rHeight)) {
                retValue = true;
            } else {
                int itemBottom = locations[1] + height;
                if (itemBottom >= 50 && (itemBottom < rHeight)) {
                    retValue = true;
                } else {
                    retValue = locations[1] < 50 && itemBottom > rHeight;
                }
            }
        }

        return retValue;
    }

    /**
     * Builds the list view through the superclass and inflates the bottom control bar. It then
     * fills the fields from saved state or arguments before any of them is used. The bar is wired,
     * an optional search is started, and a scroll listener for reading timers is attached before
     * the view is returned.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View bottomControl = inflater.inflate(R.layout.book_page_bottom_control, null, true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // restore
        if (savedInstanceState != null) {
            // On a restore the arguments are not read again.
            Bridge.restoreInstanceState(this, savedInstanceState);
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                // These argument keys match newInstance. A missing "voln" gives volume 1, and a
                // missing "and" gives an empty query.
                bookId = getArguments().getInt("bid", 0);
                sectionId = getArguments().getInt("sid", 0);
                pageNumber = getArguments().getInt("pn", 0);
                volumeNumber = getArguments().getInt("voln", 1);
                query = getArguments().getString("and", "");
            }
        }
        // Skipped on a restore, so Bridge's stored data for the activity is cleared only on a
        // fresh start.
        if (savedInstanceState == null) Bridge.clearAll(requireActivity());
        // Page numbers start at 1, so a 0 from a missing "pn" or from a restore becomes 1.
        if (pageNumber <= 0)
            pageNumber = 1;

        // Tells subscribers the current mode before any page content arrives.
        EventBus.getDefault().post(new PageViewModeChanged(isTextMode));
        layoutParams.gravity = Gravity.START | Gravity.BOTTOM;
        AppBarLayout appBarLayout = requireActivity().findViewById(R.id.app_bar);
        final View toolbar = getActivity().findViewById(R.id.toolbar);

        // Without the app bar or the toolbar, no offset listener is added and offsetListener stays
        // null.
        if (appBarLayout != null && toolbar != null) {
            appBarLayout.addOnOffsetChangedListener(offsetListener = new HeaderOffsetListener(bottomControl, toolbar));
        }

        // The selection and tint of both mode buttons start from isTextMode. updateModeButtons
        // needs both buttons found first.
        textModeButton = bottomControl.findViewById(R.id.txt_mode);
        textModeButton.setSelected(isTextMode);
        pdfModeButton = bottomControl.findViewById(R.id.pdf_mode);
        pdfModeButton.setSelected(!isTextMode);

        updateModeButtons();

        // Codes 0 to 4 tell BookPageClickListener which of the five bar buttons it serves.
        textModeButton.setOnClickListener(new BookPageClickListener(this, 0));
        pdfModeButton.setOnClickListener(new BookPageClickListener(this, 1));

        searchNextButton = bottomControl.findViewById(R.id.search_next);
        searchNextButton.setOnClickListener(new BookPageClickListener(this, 2));

        searchPrevButton = bottomControl.findViewById(R.id.search_prev);
        searchPrevButton.setOnClickListener(new BookPageClickListener(this, 3));


        bottomControl.findViewById(R.id.search_close).setOnClickListener(new BookPageClickListener(this, 4));

        searchResultNumberText = bottomControl.findViewById(R.id.search_result_number);

        searchModeCard = bottomControl.findViewById(R.id.search_mode_card);
        // Stays hidden until onViewCreated finds that the book has both text and image content.
        searchModeCard.setVisibility(View.INVISIBLE);
        searchBottomResultRoot = bottomControl.findViewById(R.id.search_bottom_result_root);
        // search() touches searchBottomResultRoot and the result label, so it can run only after
        // they are found. With a query from the arguments or from state, the result bar is shown.
        if (!query.isEmpty()) {
            this.search(query, true);
        }

        // The bar sits at the start and bottom of the loading view and spans its width.
        this.loadingView.addView(bottomControl, layoutParams);
        recyclerView.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public final void onScrolled(RecyclerView view, int dx, int dy) {
                // Only items between the first and last visible positions are checked, and only
                // those with a bound holder and a cached page. Each is tested against the 50 px
                // screen band of isItemVisibleOnScreen.
                int first = BookPageFragment.this.getFirstVisiblePosition();
                int last = BookPageFragment.this.getLastVisiblePosition();
                for (int i = first; i <= last; i++) {
                    RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(i);
                    if (holder != null && BookPageFragment.this.isPageLoaded(i)) {
                        int[] locations = new int[2];
                        holder.itemView.getLocationOnScreen(locations);
                        int height = holder.itemView.getMeasuredHeight();
                        boolean textMode = BookPageFragment.this.isTextMode;
                        // A timer starts only when none is running, so repeated scroll events keep
                        // the first start time. An item that leaves the band has its time saved,
                        // which also resets its timer. The instanceof checks skip item views of
                        // the other mode.
                        if (BookPageFragment.this.isItemVisibleOnScreen(height, locations)) {
                            // start timing pages that became visible
                            if (textMode && holder.itemView instanceof BookListItemView) {
                                BookListItemView itemView = (BookListItemView) holder.itemView;
                                if (itemView.viewStartTime == 0L)
                                    itemView.viewStartTime = System.currentTimeMillis();
                            } else if (!textMode && holder.itemView instanceof BookListItemViewPDF) {
                                BookListItemViewPDF itemView = (BookListItemViewPDF) holder.itemView;
                                if (itemView.viewStartTime == 0L)
                                    itemView.viewStartTime = System.currentTimeMillis();
                            }
                        } else {
                            // log pages that left the screen
                            if (textMode && holder.itemView instanceof BookListItemView) {
                                ((BookListItemView) holder.itemView).saveReadingTime();
                            } else if (!textMode && holder.itemView instanceof BookListItemViewPDF) {
                                ((BookListItemViewPDF) holder.itemView).saveReadingTime();
                            }
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Sets up the result bar and the result index for a query. With showCard false, the query is
     * cleared and the bar hidden. When interaction is also set, the activity's page fragment moves
     * to the current first visible page, the search screen is popped, the search view is closed,
     * and highlightedPages is cleared.
     */
    public final void search(String query, boolean showCard) {
        this.query = showCard ? query : "";
        searchBottomResultRoot.setVisibility(showCard ? View.VISIBLE : View.GONE);
        Searcher searcher = Searcher.getInstance();
        // The key joins sectionId and pageNumber; for example, section 3 page 12 gives "3#12".
        // When Searcher has results for that key, the index is the key's place in the key order of
        // resultsByPage plus 1. Otherwise the first result is used.
        String key = this.sectionId + "#" + this.pageNumber;
        this.searchResultIndex = searcher.resultsByPage.containsKey(key)
                ? new ArrayList<>(searcher.resultsByPage.keySet()).indexOf(key) + 1 : 1;
        // Also runs when the card is being closed, so goToPage is called for the chosen result
        // before the jump below.
        updateSearchResult();
        if (interaction != null && !showCard) {
            // Holds the volume, section number and page number of the first visible item, in that
            // order, for goToPage.
            int[] last = new int[3];
            last[0] = this.volumeNumber;
            last[1] = this.getSectionForPage(this.getFirstVisiblePosition()).getSectionNumber();
            last[2] = this.getPageNumber(this.getFirstVisiblePosition());
            PageActivity activity = (PageActivity) interaction;
            activity.bookPageFragment.goToPage(last[0], last[1], last[2]);
            // Pops every back stack entry up to and including the one named "search".
            activity.getSupportFragmentManager().popBackStack("search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            activity.searchView.setIconified(true);
            activity.searchView.clearFocus();
            Menu menu = activity.menu;
            if (menu != null) {
                menu.findItem(R.id.search).collapseActionView();
            }
            highlightedPages.clear();
        }
    }

    /**
     * Item view for one text page. Its timers, viewStartTime and viewElapsedTime, are 0 while the
     * page is not being timed. saveReadingTime sends a log and resets both, and the fragment's
     * scroll listener, updateReadingTimes and onPause set them.
     */
    public class BookListItemView extends BaseItemView<List<BookParagData>> {

        public TextInteractionListener interactionListener;
        public final FragmentItemViewFactory textSelectionListener = new FragmentItemViewFactory(1, this);
        public TextViewEx textView, footText;
        public View footDivider;
        public ButtonEx retryButton;
        public static final int defaultPosition = 0;
        public long viewStartTime = 0, viewElapsedTime = 0;


        /**
         * Whatever the value, the page text and the footnote are cleared and retry is hidden, so
         * callers must set text after this call.
         */
        public void setTxtLoading(boolean value) {
            progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
            loadingText.setVisibility(value ? View.VISIBLE : View.GONE);

            loadingText.setText(getString(R.string.page_loading));
            textView.setText("");

            retryButton.setVisibility(View.INVISIBLE);
            footText.setText("");
        }

        public ProgressBar progressBar;
        public TextViewEx loadingText, pageNumberText;
        public Handler handler;

        public BookListItemView(Context context, final BookPageAdapterListener interactionListener) {
            super(context);
            this.textView = findViewById(R.id.text);
            final StyleCallback textStyleCallback = new StyleCallback(textView);
            this.textView.setTextIsSelectable(true);
            // Adds search, dictionary and OCR actions to the text selection menu.
            textStyleCallback.listener = new StyleCallback.itemSelectedListener() {
                @Override
                public void onSearchText(CharSequence text) {
                    // Opens a list of matches for the selected text in this book, on a fragment
                    // that replaces android.R.id.content. Any earlier "search" entry is popped
                    // first, so the back stack holds only one search screen.
                    SingleBookContentMatch singleBookContentMatch = SingleBookContentMatch.newInstance(BookPageFragment.this.bookId, text.toString());
                    singleBookContentMatch.itemSelectedListener = new SearchSelectionListener(BookPageFragment.this, text);
                    ArcAppBarFragment arcAppBarFragment = new ArcAppBarFragment();
                    BookPageFragment.this.getActivity().getSupportFragmentManager().popBackStack("search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    arcAppBarFragment.setContent(singleBookContentMatch, text.toString());
                    FragmentTransaction transaction = BookPageFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(android.R.id.content, arcAppBarFragment, "search");
                    transaction.addToBackStack("search");
                    transaction.commit();

                }

                @Override
                public void onDictionary(CharSequence text) {
                    DictionaryFragment fragment = new DictionaryFragment(text.toString());
                    // Requires the host to be a PageActivity. The dictionary is shown as a dialog
                    // with an empty tag.
                    final AppCompatActivity mainActivity = ((PageActivity)BookPageFragment.this.requireActivity());
                    fragment.show(mainActivity.getSupportFragmentManager(), "");
                }

                @Override
                public void onOcr() {
                    Toast.makeText(BookPageFragment.this.getActivity(), BookPageFragment.this.getString(R.string.soon), Toast.LENGTH_SHORT).show();
                }
            };

            this.textView.setCustomSelectionActionModeCallback(textStyleCallback);

            this.textView.setText("");
            this.footText = findViewById(R.id.foot_text);
            this.footDivider = findViewById(R.id.foot_divider);

            this.retryButton = (ButtonEx) findViewById(R.id.btnRetry);
            this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            this.loadingText = (TextViewEx) findViewById(R.id.loading_text);
            this.pageNumberText = (TextViewEx) findViewById(R.id.page_number);
            this.handler = new Handler();

            // Runs after every view is found, because setTxtLoading touches the progress bar, the
            // labels, the text and the retry button.
            this.setTxtLoading(false);
            this.textView.setOnTouchListener(new UrlTouchListener(this));
            this.setInteractionListener(interactionListener);
        }

        /**
         * Position of the last bind.
         */
        public int position2;

        /**
         * Cancels any delayed action left from an earlier binding and reapplies font, size and
         * line spacing from Configuration. It then sizes the placeholder and schedules
         * ViewActionRunnable after 1200 ms. A bind or recycle within that time cancels it, so
         * items passed by quickly never run it.
         */
        @Override
        public final void bind(final int position, @Nullable List<BookParagData> item1) {
            handler.removeCallbacksAndMessages(null);

            Configuration preferences = Configuration.getInstance();
            Configuration.FontFamily family = Configuration.getInstance().getReadingFont();
            // The size is taken as raw pixels.
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, family.getTextSize());
            this.textView.setTypeface(family.getTypeface(getContext()));
            // Adds 1 px and scales by 1 plus the setting; a setting of 0.5 gives a multiplier of
            // 1.5.
            this.textView.setLineSpacing(1, 1 + preferences.getLineSpacing());
            // The tag carries the position to saveReadingTime.
            this.setTag(R.id.tag_pos, position);
            this.textView.setText("");
            final int minHeight;
            DisplayMetrics dm = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Placeholder height is 75% of either the running average or 80% of requireView()'s height. The
            // average is only trusted after more than 20 pages and when it is below that bound.
            // Example: height 2000 gives minHeight 1600 and a placeholder of 1200.
            minHeight = (int) (requireView().getHeight() * 0.8f);
            if (BookPageFragment.this.loadedPage.size() > 20 && averagePageHeight < minHeight && averagePageHeight > 0) {
                this.textView.setMinimumHeight((int) (averagePageHeight * 0.75f));
            } else {
                this.textView.setMinimumHeight((int) (0.75f * minHeight));
            }

            // Retry listener for this position, with code 0.
            retryButton.setOnClickListener(new ItemClickListener(this, position, 0));
            position2 = position;
            handler.postDelayed(new ViewActionRunnable(position, 2, this), 1200);
        }

        @Override
        public final void recycle() {
            handler.removeCallbacksAndMessages(null);
        }


        /**
         * Sets the page label first. It then shows the connection dialog when
         * ReadingLogger.hasRoom() is false, shows the cached page when there is one, or requests
         * the page as "html" for the current language. The request uses the section's own volume
         * number and the page number from getPageNumber.
         */
        public final void loadPageContent(final int position) {
            int no = getPageNumber(position);
            // Locale.US gives ASCII digits for the string passed to toPersianDigits.
            pageNumberText.setText(MainActivity.toPersianDigits(String.format(Locale.US, "%d", no)));
            if (!ReadingLogger.getInstance(getContext()).hasRoom()) {
                showConnectionError(BookPageFragment.this);
            } else if (isAdded() && loadedPage.get(position) != null) {
                showText(loadedPage.get(position), position);
            } else {

                setTxtLoading(true);
                Section section = getSectionForPage(position);

                Service service = Service.getInstance();
                service.enqueue(service.webApi.getBookPageText(new PageRequest(Lingver.getInstance().getLanguage(), bookMetaData.getBookId(), section.volumeNumber, section.getSectionNumber(), no, "html")), new ServiceResultCallback<List<PageTextContent>>() {

                    @Override
                    public void onSuccess(List<PageTextContent> response) {
                        // Results that arrive after isAdded() stops holding are ignored.
                        if (BookPageFragment.this.isAdded()) {

                            // The first entry is cached under the position before its type is
                            // checked, so a page that triggers a mode switch also stays cached.
                            if (response.size() > 0) {
                                loadedPage.put(position, response.get(0));
                                // A page the server provides as an image switches the whole
                                // fragment to image mode: the event is posted, the buttons are
                                // swapped, the list is refreshed and the tints are updated.
                                if ((response.get(0).getProvidedContentType() != null) && response.get(0).getProvidedContentType().equals("image")) {
                                    isTextMode = false;
                                    EventBus.getDefault().post(new PageViewModeChanged(isTextMode));
                                    BookPageFragment.this.pdfModeButton.setSelected(true);
                                    BookPageFragment.this.textModeButton.setSelected(false);
                                    BookPageFragment.this.refresh();
                                    BookPageFragment.this.updateModeButtons();
                                } else {

                                    // With a search active, the text goes through bindHtmlText for
                                    // highlighting and is also kept in highlightedPages.
                                    if (!BookPageFragment.this.query.isEmpty()) {
                                        BookListItemView.this.bindHtmlText(response.get(0));
                                        BookPageFragment.this.highlightedPages.put(position, response.get(0));
                                    } else
                                        BookListItemView.this.showText(response.get(0), position);
                                }
                            } else if (!(response.get(0) == null) && response.get(0).getValidation()!= null && !(response.get(0).getValidation().getMessage()==null))
                                showError(response.get(0).getValidation().getMessage(), false);
                            else
                                showError(getString(R.string.page_text_not_exist), false);
                        }

                    }

                    @Override
                    public void onError(String message) {
                        // Network errors show their message together with the retry button; the
                        // not-found cases above show no retry.
                        if (BookPageFragment.this.isAdded()) {
                            showError(message, true);

                        }

                    }

                    // The analytics event is sent even when the fragment is no longer added.
                    @Override
                    public void onEmpty() {
                        if (BookPageFragment.this.isAdded()) {
                            showError(getString(R.string.page_text_not_exist), false);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("Type", "Text");
                        bundle.putSerializable("BookMetaData", bookMetaData);
                        FireBaseEventUtil.logEvent(bundle, "ServiceEventEmptyResult");
                    }
                });
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.book_page_item;
        }

        /**
         * setTxtLoading(false) first clears any page text, so the message is the only content
         * left.
         */
        public final void showError(String errorMessage, boolean retryButton) {
            this.setTxtLoading(false);
            this.loadingText.setVisibility(View.VISIBLE);
            this.loadingText.setText(errorMessage);
            this.retryButton.setVisibility(retryButton ? View.VISIBLE : View.INVISIBLE);
        }


        /**
         * Does nothing unless a timer is running. The time is the current span plus
         * viewElapsedTime. For example, a start 8000 ms ago with 2000 ms carried over gives 10000
         * ms, which is logged only if above the logger's threshold. The log takes its visit id
         * from loadedPage, else from highlightedPages, and is skipped when neither holds the
         * position. Both timers reset either way, so each span is logged once.
         */
        public final void saveReadingTime() {

            if (viewStartTime > 0) {
                final int pos = (int) this.getTag(R.id.tag_pos);
                long readingTime = (System.currentTimeMillis() - viewStartTime) + viewElapsedTime;
                if (readingTime > ReadingLogger.getInstance(getContext()).config.getThresholdMillis()) {
                    Date logTimestamp = null;
                    // Formatting and parsing with one pattern turns viewStartTime into the log's
                    // Date. On a ParseException the log gets null.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    try {
                        logTimestamp = dateFormat.parse(dateFormat.format(new Date(viewStartTime)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (loadedPage.indexOfKey(pos) >= 0) {
                        final PageTextContent pageContent = loadedPage.get(pos);

                        logReading(BookPageFragment.this, new StudyLog(pageContent.getBookPageVisitLogId(), volumeNumber, bookId, getSectionForPage(pos).getSectionNumber(), getPageNumber(pos), "text", logTimestamp));
                    } else if (highlightedPages.indexOfKey(pos) >= 0) {
                        final PageTextContent pageContent = highlightedPages.get(pos);

                        logReading(BookPageFragment.this, new StudyLog(pageContent.getBookPageVisitLogId(), volumeNumber, bookId, getSectionForPage(pos).getSectionNumber(), getPageNumber(pos), "text", logTimestamp));

                    }
                }

            }

            viewElapsedTime = 0;
            viewStartTime = 0;

        }

        /**
         * Saving before detaching logs pages that are scrolled off or recycled.
         */
        @Override
        public final void onDetachedFromWindow() {
            this.saveReadingTime();
            super.onDetachedFromWindow();
        }

        /**
         * With text content, the paragraphs are joined with newlines, parsed by NBKParser and cut
         * to the current page. Without paragraphs, the validation message or an empty notice is
         * shown, and the cache entry is dropped. In both cases footnotes are set below the text,
         * and a one-shot layout listener updates averagePageHeight.
         */
        public final void showText(@NonNull PageTextContent page, int pos) {

            if (!page.hasTextContent()) {
                this.showError(getString(R.string.page_text_not_exist), false);
            } else {

                // Starts timers for visible cached pages before this page's text is set.
                updateReadingTimes();
                this.textView.setGravity(Gravity.TOP);
                this.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_text_color_light));
                setTxtLoading(false);
                if (page.getParagraphs() != null) {
                    StringBuilder text = new StringBuilder();
                    for (PageTextContent.Paragraph pp : page.getParagraphs()) {
                        if (text.length() > 0) text.append("\n");
                        text.append(pp.getText());
                    }

                    SpannableStringBuilder parsed = parser.parse(text.toString());
                    CharSequence pageText = parsed;
                    if (pageText != null && parsed.length() > 0) {
                        // keep only the part between this page's mark and the next page's mark
                        NBKParser.PageMark[] marks = parsed.getSpans(0, parsed.length(), NBKParser.PageMark.class);
                        int currentPage = getPageNumber(pos);
                        int end = 0;
                        int start = 0;
                        for (NBKParser.PageMark mark : marks) {
                            if (Integer.parseInt(mark.number) == currentPage) {
                                start = parsed.getSpanStart(mark);
                            }
                            if (Integer.parseInt(mark.number) == currentPage + 1) {
                                end = parsed.getSpanStart(mark);
                            }
                        }
                        if (end <= start && marks.length > 0 && Integer.parseInt(marks[marks.length - 1].number) == currentPage) {
                            end = parsed.length();
                        }
                        // With one mark or none, the full parsed text is shown.
                        if (marks.length > 1) {
                            pageText = parsed.subSequence(start, end < start ? parsed.length() : end);
                        }
                    }
                    this.textView.setText(pageText);
                } else {
                    if (!((page.getValidation() == null) || (page.getValidation().getMessage() == null)))
                        this.showError(page.getValidation().getMessage(), false);
                    else if (!bookMetaData.hasImageContent())
                        this.showError(getString(R.string.empty), false);

                    // Dropping the entry makes isPageLoaded false and sends the next load to the
                    // server again.
                    if (BookPageFragment.this.loadedPage != null && BookPageFragment.this.loadedPage.size() > 0)
                        BookPageFragment.this.loadedPage.remove(pos);
                }
                // setTxtLoading(false) above already cleared footText, so appended footnotes do
                // not pile up across loads. Each footnote is parsed, and footnotes are separated
                // by newlines.
                boolean hasHtmlFootnote = page.getFootnotes() != null && !page.getFootnotes().isEmpty();
                this.footText.setVisibility(hasHtmlFootnote ? View.VISIBLE : View.GONE);
                this.footDivider.setVisibility(hasHtmlFootnote ? View.VISIBLE : View.GONE);
                if (hasHtmlFootnote) {

                    for (int i = 0; i < page.getFootnotes().size(); i++) {
                        if (i != 0) this.footText.append("\n");
                        this.footText.append(parser.parse(page.getFootnotes().get(i).getText()));

                    }
                }
                // One-shot listener that removes itself on its first call. Pages of three or more
                // lines fold their height into the mean over loadedPage.size(): avg = (avg * (n -
                // 1) + h) / n. For example, avg 1000, n 5 and h 1500 give 1100.
                this.textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        BookListItemView.this.textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        Layout layout = BookListItemView.this.textView.getLayout();
                        if (layout != null && layout.getLineCount() >= 3 && BookPageFragment.this.loadedPage.size() > 0) {
                            averagePageHeight = ((int) ((averagePageHeight * (BookPageFragment.this.loadedPage.size() - 1)) + layout.getHeight())) / (BookPageFragment.this.loadedPage.size());

                        }
                    }
                });


            }
        }


        /**
         * Shows a page fetched during a search. The paragraphs are parsed, then the server is
         * asked for the query's matched words on this page, using the section and page numbers
         * carried by the page itself. The reply decides between highlighted and plain text; until
         * it arrives, the text view stays empty.
         */
        private void bindHtmlText(@NonNull final PageTextContent page) {
            StringBuilder text = new StringBuilder();
            if (page.getParagraphs() != null) {


                for (PageTextContent.Paragraph pp : page.getParagraphs()) {
                    if (text.length() > 0) text.append("\n");
                    text.append(pp.getText());
                }
            }

            setTxtLoading(false);
            this.retryButton.setVisibility(View.INVISIBLE);
            this.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            updateReadingTimes();
            SpannableStringBuilder builder = parser.parse(text.toString());


            Service service = Service.getInstance();
            service.enqueue(service.webApi.searchPageHighlighted(new PageHighlightedRequest(bookId, volumeNumber,page.getSectionNumber(),page.getPageNumber(),query)), new ServiceResultCallback<HighlightedPageContentResult>() {

                @Override
                public void onSuccess(HighlightedPageContentResult response) {
                    if (BookPageFragment.this.isAdded()) {

                        if ((response.resultList != null) && (response.resultList.size() > 0) && ((response.resultList.get(0).getWords() != null) && (response.resultList.get(0).getWords().size() > 0))) {

                            // Matched words are deduplicated ignoring case, keeping the first
                            // spelling; for example, Ali, ali and Book give Ali and Book. Each
                            // unique word is highlighted on the result of the previous highlight.
                            List<String> uniqueSearched = new ArrayList<>();
                            for (String word : response.resultList.get(0).getWords()) {
                                boolean duplicate = false;
                                for (String unique : uniqueSearched) {
                                    if (unique.equalsIgnoreCase(word)) {
                                        duplicate = true;
                                        break;
                                    }
                                }
                                if (!duplicate)
                                    uniqueSearched.add(word);
                            }
                            Spannable str = TextUtils.highlight(builder, uniqueSearched.get(0), ContextCompat.getColor(getContext(), R.color.highlight_text_color_light));
                            if (uniqueSearched.size() > 0) {
                                for (int i = 1; i < uniqueSearched.size(); i++) {

                                    str = TextUtils.highlight(str, uniqueSearched.get(i), ContextCompat.getColor(getContext(), R.color.highlight_text_color_light));
                                }
                            }

                            textView.setText(str);

                        } else {
                            textView.setText(builder);
                        }
                    }
                }

                // On an error or an empty reply, the parsed text is shown without highlighting.
                @Override
                public void onError(String message) {
                    textView.setText(builder);
                }

                @Override
                public void onEmpty() {
                    textView.setText(builder);
                }
            });
            // Same running mean as in showText, but with highlightedPages.size() as the count.
            this.textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    BookListItemView.this.textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Layout layout = BookListItemView.this.textView.getLayout();
                    if (layout != null && layout.getLineCount() >= 3 && BookPageFragment.this.highlightedPages.size() > 0) {
                        averagePageHeight = ((int) ((averagePageHeight * (BookPageFragment.this.highlightedPages.size() - 1)) + layout.getHeight())) / (BookPageFragment.this.highlightedPages.size());

                    }
                }
            });
        }

        public void setInteractionListener(TextInteractionListener listener) {
            this.interactionListener = listener;
        }

    }



    /**
     * Item view for one page image, with the same timer fields and delayed loading as
     * BookListItemView.
     */
    public class BookListItemViewPDF extends BaseItemView<List<ResponseBody>> {
        public PhotoView pageImageView;
        public ButtonEx retryButton;
        public static final int errorPosition = 0;
        public ProgressBar progressBar;
        public TextViewEx loadingText, pageNumberText;
        public Handler handler;
        public long viewStartTime = 0, viewElapsedTime = 0;
        public int position3;

        /**
         * Whatever the value, the image and the retry button are hidden; showImage makes the image
         * visible again.
         */
        public void setLoading(boolean value) {
            progressBar.setVisibility(value ? View.VISIBLE : View.GONE);
            loadingText.setVisibility(value ? View.VISIBLE : View.GONE);

            loadingText.setText(R.string.page_loading);

            pageImageView.setVisibility(View.INVISIBLE);
            retryButton.setVisibility(View.INVISIBLE);
        }

        /**
         * Colour matrix that maps each of red, green and blue to 255 minus its value and keeps
         * alpha; for example, red 30 becomes 225. showImage applies it in the dark theme.
         */
        public final float[] INVERT_COLORS = {
                -1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
                0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
                0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        };


        public BookListItemViewPDF(Context context) {
            super(context);


            // The image layout uses the id text for its PhotoView.
            this.pageImageView = (PhotoView) findViewById(R.id.text);
            this.retryButton = (ButtonEx) findViewById(R.id.btnRetry);
            this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            this.loadingText = (TextViewEx) findViewById(R.id.loading_text);
            this.pageNumberText = (TextViewEx) findViewById(R.id.page_number);
            this.handler = new Handler();
            this.setLoading(false);
        }

        /**
         * The placeholder height is 80% of the display height, for example 1600 px on a 2000 px
         * display. The delayed ViewActionRunnable and the retry listener use codes 3 and 1 for
         * this view kind, and the next bind or recycle cancels the delay.
         */
        @Override
        public final void bind(final int position, @Nullable List<ResponseBody> item) {
            this.setTag(R.id.tag_pos, position);
            handler.removeCallbacksAndMessages(null);
            pageImageView.setVisibility(View.INVISIBLE);

            DisplayMetrics dm = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int minHeight = (int) (dm.heightPixels * 0.8f);
            pageImageView.setMinimumHeight(minHeight);
            retryButton.setOnClickListener(new ItemClickListener(this, position, 1));
            position3 = position;
            handler.postDelayed(new ViewActionRunnable(position, 3, this), 1200);

        }

        @Override
        public final void recycle() {
            handler.removeCallbacksAndMessages(null);
        }


        /**
         * Follows the text version, but requests "pdf" content and caches into loadedPageImage.
         * The label is formatted with Lingver's locale. A provided content type of "text" switches
         * the fragment back to text mode.
         */
        public final void loadPageContent(final int position) {
            int no = BookPageFragment.this.getPageNumber(position);
            pageNumberText.setText(MainActivity.toPersianDigits(String.format(Lingver.getInstance().getLocale(), "%d", BookPageFragment.this.getPageNumber(position))));
            if (!ReadingLogger.getInstance(getContext()).hasRoom()) {
                showConnectionError(BookPageFragment.this);
            } else if (isAdded() && loadedPageImage.get(position) != null) {
                showImage(loadedPageImage.get(position));
            } else {

                this.setLoading(true);
                Section section = BookPageFragment.this.getSectionForPage(position);

                Service service = Service.getInstance();
                service.enqueue(service.webApi.getBookPageImages(new PageRequest(Lingver.getInstance().getLanguage(), bookMetaData.getBookId(), section.volumeNumber, section.getSectionNumber(), no, "pdf")), new ServiceResultCallback<List<PageImageContent>>() {

                    @Override
                    public void onSuccess(List<PageImageContent> response) {
                        if (BookPageFragment.this.isAdded()) {
                            if (response.size() > 0) {
                                loadedPageImage.put(position, response.get(0));
                                if ((response.get(0).getProvidedContentType() != null) &&
                                        (response.get(0).getProvidedContentType().equals("text"))) {
                                    isTextMode = true;
                                    EventBus.getDefault().post(new PageViewModeChanged(isTextMode));
                                    BookPageFragment.this.textModeButton.setSelected(true);
                                    BookPageFragment.this.pdfModeButton.setSelected(false);
                                    BookPageFragment.this.refresh();
                                    BookPageFragment.this.updateModeButtons();
                                } else
                                    BookListItemViewPDF.this.showImage(response.get(0));
                            } else if ((response.get(0) == null) || (response.get(0).getValidation()== null) || (response.get(0).getValidation().getMessage()==null))
                                showError(getString(R.string.page_image_not_exist), false);
                            else
                                BookListItemViewPDF.this.showError(response.get(0).getValidation().getMessage(), false);
                        }

                    }

                    // Shown with retry, without an isAdded() check.
                    @Override
                    public void onError(String message) {
                        showError(message, true);

                    }

                    // An empty reply stops the spinner and hides the image and retry, leaving no
                    // message; the analytics event is still sent.
                    @Override
                    public void onEmpty() {
                        setLoading(false);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("BookMetaData", bookMetaData);
                        bundle.putString("Type", "PDF");
                        FireBaseEventUtil.logEvent(bundle, "ServiceEventEmptyResult");
                        pageImageView.setVisibility(View.INVISIBLE);
                        retryButton.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        @Override
        public int getLayoutId() {
            return R.layout.book_page_pdf;
        }


        /**
         * As in the text view, setLoading(false) hides the image, so the message stands alone.
         */
        public final void showError(String errorMessage, boolean retryButton) {


            this.setLoading(false);
            this.loadingText.setVisibility(View.VISIBLE);
            this.loadingText.setText(errorMessage);
            this.retryButton.setVisibility(retryButton ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Same timing rule as the text view, but logged as "image" and only when loadedPageImage
         * holds the position; the timers reset either way.
         */
        public final void saveReadingTime() {
            if (viewStartTime > 0) {
                final int pos = (int) this.getTag(R.id.tag_pos);

                long readingTime = (System.currentTimeMillis() - viewStartTime) + viewElapsedTime;
                if (readingTime > ReadingLogger.getInstance(getContext()).config.getThresholdMillis()) {
                    if (loadedPageImage.indexOfKey(pos) >= 0) {
                        Date logTimestamp = null;
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        try {
                            logTimestamp = dateFormat.parse(dateFormat.format(new Date(viewStartTime)));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        final PageImageContent pageImageContent = loadedPageImage.get(pos);


                        logReading(BookPageFragment.this, new StudyLog(pageImageContent.getBookPageVisitLogId(), volumeNumber, bookId, getSectionForPage(pos).getSectionNumber(), getPageNumber(pos), "image", logTimestamp));
                    }
                }
            }
            viewElapsedTime = 0;
            viewStartTime = 0;

        }

        @Override
        public final void onDetachedFromWindow() {
            this.saveReadingTime();
            super.onDetachedFromWindow();
        }

        /**
         * A non-blank URL is loaded with Glide into a custom target and fitted inside the view.
         * When the drawable is ready it is set, and in the dark theme its colours are inverted.
         * Zoom goes up to 5x. A blank URL shows the validation message or a not-exist notice
         * instead.
         */
        public final void showImage(@NonNull PageImageContent page) {

            BookPageFragment.this.updateReadingTimes();

            this.setLoading(false);
            if (!(page.getImageUrl() == null) && !page.getImageUrl().trim().isEmpty()) {
                this.retryButton.setVisibility(View.INVISIBLE);
                this.pageImageView.setVisibility(View.VISIBLE);
                RequestManager manager = Glide.with(this);
                BaseRequestOptions options = manager.as(Drawable.class)
                        .load(page.getImageUrl())
                        .placeholder(R.drawable.no_cover);
                // CenterInside with DownsampleStrategy.CENTER_INSIDE; the bitmap is fitted inside the view
                // without cropping.
                RequestBuilder builder = (RequestBuilder) options.centerInside();
                builder.into(new CustomTarget<Drawable>() {
                            @Override
                            public void onLoadCleared(final @Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                if (ThemeHelper.isDarkTheme()) {
                                    BookListItemViewPDF.this.pageImageView.setColorFilter(new ColorMatrixColorFilter(INVERT_COLORS));
                                }
                                pageImageView.setImageDrawable(resource);
                            }
                        });
                pageImageView.setZoomable(true);
                pageImageView.setMaximumScale(5.0f);

            } else if (!(page.getValidation() == null) && !(page.getValidation().getMessage() == null))
                this.showError(page.getValidation().getMessage(), false);
            else
                this.showError(getActivity().getString(R.string.page_image_not_exist), false);

        }

        @Override
        public final void onAttachedToWindow() {
            synchronized (BookPageFragment.this) {
                // re-apply the current zoom of attached, loaded image pages
                if (!isTextMode) {
                    // The scan covers every attached child of the list, not only this view.
                    for (int i = 0; i < BookPageFragment.this.recyclerView.mRecyclerView.getChildCount(); i++) {
                        final RecyclerView list = BookPageFragment.this.recyclerView.mRecyclerView;
                        final RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                        if (holder != null) {
                            int position = list.getChildAdapterPosition(BookPageFragment.this.recyclerView.mRecyclerView.getChildAt(i));
                            if (BookPageFragment.this.isPageLoaded(position)) {
                                if (holder.itemView instanceof BookListItemViewPDF) {
                                    final BookListItemViewPDF pageItem = (BookListItemViewPDF) holder.itemView;
                                    pageItem.pageImageView.setScale(pageItem.pageImageView.getScale());
                                }
                            }
                        }
                    }
                }
            }
            super.onAttachedToWindow();
        }
    }

    /** The app bar belongs to the activity, so the listener this view added leaves with the view. */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        AppBarLayout appBarLayout = requireActivity().findViewById(R.id.app_bar);
        if (appBarLayout != null) appBarLayout.removeOnOffsetChangedListener(offsetListener);
    }

    @Override
    public final void onDestroy() {
        // Pairs with the registrations in onCreate. Bridge.clear drops the state Bridge kept for
        // this fragment.
        super.onDestroy();
        Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().unregister(this);
        Bridge.clear(this);
    }

    /**
     * Maps an adapter position, despite the parameter name, to its section. Sections of the
     * current volume add their page counts until the running count passes the position. Example:
     * sections of 10 and 15 pages give bounds 10 and 25, so position 12 falls in the second. A
     * position past the volume falls back to the book's first section, and a book without sections
     * gives null. getCurrentVolume() must not return null here.
     */
    public final Section getSectionForPage(int pageNumber) {
        bookMetaData.getSections();
        if (bookMetaData.getSections().size() > 0) {
            int lastPage = 0;
            Section result = null;
            for (Section section : bookMetaData.getSections()) {
                if (section.volumeNumber == getCurrentVolume().getVolumeNumber()) {
                    lastPage += section.getEndPage() - section.getStartPage() + 1;
                    if (pageNumber < lastPage) {
                        result = section;
                        break;
                    }
                }
            }
            if (result == null)
                result = bookMetaData.getSections().get(0);
            return result;
        }
        return null;
    }

    @Nullable
    public final Volume getCurrentVolume() {
        // Falls back to the first volume when none matches volumeNumber. Without a volume list the
        // result is null.
        if (bookMetaData.getVolumes() != null) {
            Volume result = null;
            for (Volume volume : bookMetaData.getVolumes()) {
                if (volume.getVolumeNumber() == volumeNumber) {
                    result = volume;
                    break;
                }
            }
            if (result == null)
                result = bookMetaData.getVolumes().get(0);
            return result;
        }
        return null;
    }


    /**
     * Resets the text display settings by removing every ConfigKey in the TEXT_DISPLAY category.
     * This fragment's preference listener is off during the removal and back on after apply(), and
     * the list is then redrawn once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookSettingDialog.BookSettingsRequestResetEvent event) {
        Configuration.getInstance().preferences.unregisterOnSharedPreferenceChangeListener(this);
        Configuration prefs = Configuration.getInstance();
        ConfigKey.Category category = ConfigKey.Category.TEXT_DISPLAY;
        SharedPreferences.Editor editor = prefs.preferences.edit();
        for (ConfigKey key : ConfigKey.values()) {
            if (key.getCategory() == category) {
                editor.remove(key.getKey());
            }
        }

        editor.apply();
        prefs.preferences.registerOnSharedPreferenceChangeListener(this);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Size, line spacing and font are read in bind, so redrawing all items applies them.
        if (ConfigKey.TEXT_SIZE.getKey().equalsIgnoreCase(key)) {
            BookPageFragment.this.adapter.notifyDataSetChanged();
        } else if (ConfigKey.KEEP_SCREEN_ON.getKey().equalsIgnoreCase(key)) {
            // With no stored value the screen is kept on. The window flag changes only while the
            // fragment is added.
            if (Configuration.getInstance().preferences.getBoolean(ConfigKey.KEEP_SCREEN_ON.getKey(), true)) {
                if (isAdded())
                    requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                if (isAdded())
                    requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } else if (ConfigKey.LINE_SPACING.getKey().equalsIgnoreCase(key)) {
            BookPageFragment.this.adapter.notifyDataSetChanged();
        } else if (ConfigKey.READING_FONT.getKey().equalsIgnoreCase(key)) {
            BookPageFragment.this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Sums pages over all sections, whatever their volume; for example, sections of pages 1-10 and
     * 5-9 give 10 + 5 = 15.
     */
    public final int getTotalPageCount() {
        int result = 0;
        for (Section section : bookMetaData.getSections()) {

            result += (section.getEndPage() - section.getStartPage() + 1);
        }
        return result;
    }

    /**
     * Scrolls to a page given by volume, section and page numbers. An unknown volume falls back to
     * the first one. A change of volume empties all three caches and refreshes the list before
     * volumeNumber is updated. The position is the page number plus the page counts of sections
     * with smaller numbers, minus the target section's start page.
     */
    public final void goToPage(int volumeNumber, int sectionNumber, int pageNumber) {
        Volume volume = null;
        if (bookMetaData.getVolumes() != null) {

            for (Volume v : bookMetaData.getVolumes()) {
                if (v.getVolumeNumber() == volumeNumber) {
                    volume = v;
                    break;
                }
            }
        }
        if (volume == null)
            volume = bookMetaData.getVolumes().get(0);
        if (this.volumeNumber != volume.getVolumeNumber()) {
            // page volume changed; refresh loaded page couses they probebly belongs to another volume
            if (this.loadedPage != null)
                this.loadedPage.clear();
            if (this.loadedPageImage != null)
                this.loadedPageImage.clear();
            if (this.highlightedPages != null)
                this.highlightedPages.clear();
            this.refresh();
        }
        this.volumeNumber = volume.getVolumeNumber();
        this.sectionId = sectionNumber;
        // Example: section 1 has pages 1-10 and section 2 has pages 11-20. Section 2 page 13 gives
        // 13 + 10 - 11 = 12, which getPageNumber maps back to 11 + (12 - 10) = 13.
        int pageCount = pageNumber;

        for (Section section : volume.getSections()) {
            if (section.getSectionNumber() < sectionNumber) {
                pageCount += (section.getEndPage() - section.getStartPage() + 1);
            } else if (section.getSectionNumber() == sectionNumber) {
                pageCount -= section.getStartPage();
            }
        }

        this.gridLayoutManager.scrollToPositionWithOffset(pageCount, 0);
    }

    /**
     * In text mode a page counts as loaded when it is in loadedPage or in highlightedPages. In
     * image mode only loadedPageImage counts.
     */
    public final boolean isPageLoaded(int pageIndex) {
        return isTextMode ? (loadedPage.indexOfKey(pageIndex) >= 0 || highlightedPages.indexOfKey(pageIndex) >= 0) : loadedPageImage.indexOfKey(pageIndex) >= 0;
    }

    /**
     * Records the visit for the first visible item. A history entry is written on a new thread,
     * and a last-visited entry holding the page text or image, Base64-encoded, goes to
     * CacheManagerNL. It then posts localHistoryChanged and stores, for each visible loaded item,
     * the time since its timer started in viewElapsedTime.
     */
    @Override
    public final void onPause() {
        if (this.bookMetaData != null) {
            LocalVisitedBookHistory localVisitedBookHistory = new LocalVisitedBookHistory();
            localVisitedBookHistory.bookId = this.bookId;
            localVisitedBookHistory.volumeNumber = this.volumeNumber;
            localVisitedBookHistory.bookTitle = this.bookMetaData.getBookTitle();
            localVisitedBookHistory.coverImageUrl = this.bookMetaData.getCoverUrl();
            Section section = this.getSectionForPage(this.getFirstVisiblePosition());
            if (section != null) {
                localVisitedBookHistory.sectionId = section.getSectionNumber();
            }

            localVisitedBookHistory.pageNumber = this.getPageNumber(this.getFirstVisiblePosition());
            localVisitedBookHistory.visitTime = java.util.Calendar.getInstance().getTimeInMillis();
            localVisitedBookHistory.isDownloaded = this.bookMetaData.hasImageContent();
            localVisitedBookHistory.isHtml = this.bookMetaData.hasImageDownloadPermission();
            localVisitedBookHistory.isFavorite = this.bookMetaData.hasTextContent();
            localVisitedBookHistory.isPdf = this.bookMetaData.hasTextDownloadPermission();

            // Ends holding the last creator in the list; an empty list leaves creator unset.
            for (BookCreator creator : this.bookMetaData.getCreators()) {
                localVisitedBookHistory.creator = creator;
            }

            // ActionRunnable code 1 receives the history entry and runs on its own thread.
            new Thread(new ActionRunnable(1, localVisitedBookHistory)).start();
            LocalLastVisitedPage localLastVisitedPage = new LocalLastVisitedPage();
            localLastVisitedPage.bookId = localVisitedBookHistory.bookId;
            localLastVisitedPage.volumeNumber = localVisitedBookHistory.volumeNumber;
            localLastVisitedPage.bookTitle = localVisitedBookHistory.bookTitle;
            localLastVisitedPage.coverImageUrl = localVisitedBookHistory.coverImageUrl;
            localLastVisitedPage.sectionId = localVisitedBookHistory.sectionId;
            localLastVisitedPage.pageNumber = localVisitedBookHistory.pageNumber;
            localLastVisitedPage.visitTime = localVisitedBookHistory.visitTime;
            localLastVisitedPage.isLastVisit = this.isTextMode;
            if (BookPageFragment.this.loadedPage.get(this.getFirstVisiblePosition()) != null && this.isTextMode) {

                // Paragraph texts are joined with no separator and encoded URL-safe from their
                // bytes in the platform default charset.
                StringBuilder textBuilder = new StringBuilder();
                List<PageTextContent.Paragraph> para = BookPageFragment.this.loadedPage.get(this.getFirstVisiblePosition()).getParagraphs();
                if (para != null) {
                    for (PageTextContent.Paragraph pageParagraph : para) {
                        textBuilder.append(pageParagraph.getText());
                    }
                    final String text = textBuilder.toString();

                    localLastVisitedPage.lastVisitedText = (Base64.encodeToString(text.getBytes(), Base64.URL_SAFE));
                    if (localLastVisitedPage.lastVisitedText != null) {
                        CacheManagerNL cacheManager = CacheManagerNL.getInstance();
                        synchronized (cacheManager) {
                            new Thread(new DispatchRunnable(cacheManager, 10, localLastVisitedPage)).start();
                        }
                    }
                }
            } else {
                // Reached in image mode, or in text mode when the first visible text page is not
                // cached. Only a cached image is saved.
                if (BookPageFragment.this.loadedPageImage.get(this.getFirstVisiblePosition()) != null) {
                    final String URL = BookPageFragment.this.loadedPageImage.get(this.getFirstVisiblePosition()).getImageUrl();
                    // The page image is fetched and saved off the main thread.
                    new Thread(() -> {
                    // A decoded bitmap is re-encoded as JPEG at quality 100 and then
                    // Base64-encoded. On any failure while fetching or decoding, the entry keeps
                    // an empty string.
                    String encodedImage = "";
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        URL url = new URL(URL);
                        InputStream stream = url.openConnection().getInputStream();
                        Bitmap bmp = BitmapFactory.decodeStream(stream);
                        stream.close();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] imageBytes = baos.toByteArray();

                        encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    localLastVisitedPage.lastVisitedText = encodedImage;
                if (localLastVisitedPage.lastVisitedText != null) {
                    CacheManagerNL cacheManager = CacheManagerNL.getInstance();
                    synchronized (cacheManager) {
                        new Thread(new DispatchRunnable(cacheManager, 10, localLastVisitedPage)).start();
                    }
                }
                    }).start();
                }
            }
        }


        // Posted whether or not bookMetaData was set.
        EventBus.getDefault().post(new CacheManagerNL.localHistoryChanged());
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            RecyclerView.ViewHolder pageHolder = this.recyclerView.mRecyclerView.findViewHolderForAdapterPosition(i);
            if (pageHolder != null) {

                if (isPageLoaded(i)) {

                    int[] locations = new int[2];
                    pageHolder.itemView.getLocationOnScreen(locations);

                    int height = pageHolder.itemView.getMeasuredHeight();

                    // The time shown so far is kept in viewElapsedTime, and saveReadingTime later
                    // adds it to the current span.
                    if (this.isItemVisibleOnScreen(height, locations)) {
                        if (this.isTextMode) {
                            final BookListItemView view = (BookListItemView) pageHolder.itemView;
                            view.viewElapsedTime = System.currentTimeMillis() - view.viewStartTime;
                        } else {
                            final BookListItemViewPDF view = (BookListItemViewPDF) pageHolder.itemView;
                            view.viewElapsedTime = System.currentTimeMillis() - view.viewStartTime;
                        }
                    }
                }
            }
        }
        super.onPause();
    }

    /**
     * Chooses a server-failure message when a network is available and an offline message
     * otherwise. The confirm dialog, with OK and exit buttons handled by DialogClickListener code
     * 0, appears once per fragment. Scrolling is stopped on every call.
     */
    public static void showConnectionError(BookPageFragment fragment) {
        final boolean hasInternet = NetworkUtils.isNetworkAvailable(fragment.requireContext());
        final String errorMsg = fragment.getString(hasInternet ? R.string.connect_to_server_failed_try_again_later : R.string.connect_to_internet_to_continue_reading);
        if (!fragment.connectionErrorShown) {
            fragment.connectionErrorShown = true;
            DialogUtils.showConfirmDialog(fragment.getContext(),
                    errorMsg,
                    R.string.ok,
                    R.string.exit,
                    new DialogClickListener(0, fragment));

        }
        fragment.recyclerView.mRecyclerView.stopScroll();
    }

    /**
     * Writes the entry to the debug log, then hands it to BackgroundTask code 1 on a new thread.
     */
    public static void logReading(BookPageFragment fragment, StudyLog studyLog) {
        ReadingLogger logger = ReadingLogger.getInstance(fragment.getContext());
        synchronized (logger) {
            Log.d("Reading_Logger", "" + studyLog);
            new Thread(new BackgroundTask(logger, 1, studyLog)).start();
        }
    }

    /**
     * Maps an adapter position to a page number. The page counts of current-volume sections with
     * smaller numbers give the section's first position, and the offset from it is added to the
     * section's start page. Example: sections of pages 1-10 and 11-20; position 12 gives 11 + (12
     * - 10) = 13.
     */
    public final int getPageNumber(int position) {
        Section section = getSectionForPage(position);
        int sectionStart = 0;
        for (Section s : bookMetaData.getSections()) {
            if (s.volumeNumber == getCurrentVolume().getVolumeNumber()) {
                if (s.getSectionNumber() < section.getSectionNumber()) {
                    sectionStart += (s.getEndPage() - s.getStartPage() + 1);
                }
            }
        }
        int pageOffset = position - sectionStart;
        return section.getStartPage() + pageOffset;


    }

    /**
     * Starts timers for visible, loaded items that are not already being timed; running timers
     * keep their start. The cast of each item view follows isTextMode.
     */
    public final void updateReadingTimes() {
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            RecyclerView.ViewHolder pageHolder = this.recyclerView.mRecyclerView.findViewHolderForAdapterPosition(i);
            if (pageHolder != null) {

                if (isPageLoaded(i)) {

                    int[] locations = new int[2];
                    pageHolder.itemView.getLocationOnScreen(locations);

                    int height = pageHolder.itemView.getMeasuredHeight();

                    if (this.isItemVisibleOnScreen(height, locations)) {
                        if (this.isTextMode) {
                            final BookListItemView view = (BookListItemView) pageHolder.itemView;
                            if (view.viewStartTime == 0)
                                view.viewStartTime = System.currentTimeMillis();
                        } else {

                            final BookListItemViewPDF view = (BookListItemViewPDF) pageHolder.itemView;
                            if (view.viewStartTime == 0)
                                view.viewStartTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        this.updateReadingTimes();
        // bookMetaData must be set here. With more than one volume, the subtitle is a fixed prefix
        // plus volumeNumber; otherwise it is empty. Without a volume list no event is posted.
        if (this.bookMetaData.getVolumes() != null)
            EventBus.getDefault().post(new PageTitleChangeEvent(bookMetaData.getBookTitle(), bookMetaData.getVolumes().size() > 1
                    ? "جلد " + volumeNumber : ""));
    }

    /**
     * Missing text forces image mode, and missing images force text mode, each with an event.
     * Otherwise isTextMode follows hasTextContent without an event, so a book with both kinds
     * opens in text mode.
     */
    public final void setBookMetaData(BookMetaData bookMetaData) {
        this.bookMetaData = bookMetaData;
        if (isTextMode && !bookMetaData.hasTextContent()) {
            isTextMode = false;
            EventBus.getDefault().post(new PageViewModeChanged(isTextMode));
        } else if (!isTextMode && !bookMetaData.hasImageContent()) {
            isTextMode = true;
            EventBus.getDefault().post(new PageViewModeChanged(isTextMode));
        } else {
            isTextMode = bookMetaData.hasTextContent();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both temp fields must be set before Bridge.saveInstanceState writes the state, or stale values are
        // saved.
        this.tempPageNumber = this.getPageNumber(this.getFirstVisiblePosition());
        this.tempSection = this.getCurrentSectionId();
        Bridge.saveInstanceState(this, outState);
    }

    /**
     * The active mode's button drawables are tinted white and the other button's red_700. SRC_IN
     * keeps each drawable's shape and replaces its colour.
     */
    public final void updateModeButtons() {
        for (Drawable drawable : this.textModeButton.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(requireContext(), !this.isTextMode ? R.color.red_700 : R.color.white), PorterDuff.Mode.SRC_IN));
            }
        }

        for (Drawable drawable : this.pdfModeButton.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(requireContext(), !this.isTextMode ? R.color.white : R.color.red_700), PorterDuff.Mode.SRC_IN));
            }
        }

    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Argument keys must match those read in onCreateView.
     */
    public static BookPageFragment newInstance(int bookId, int volumeNumber, int sectionId, int pageNumber, String query) {
        BookPageFragment fragment = new BookPageFragment();
        Bundle args = new Bundle();
        args.putInt("bid", bookId);
        args.putInt("sid", sectionId);
        args.putInt("voln", volumeNumber);
        args.putInt("pn", pageNumber);
        args.putString("and", query);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If searchResultIndex is within the loaded results, the label shows the index and the total,
     * and the list jumps to that result's volume, section and page. If the index is past them
     * while the server reports more, both arrows are disabled and loadMore is called with
     * BookPageAdapterListener code 3. For example, with 20 of 45 results loaded, index 21 loads
     * more; otherwise nothing happens.
     */
    public final void updateSearchResult() {
        if (searchResultIndex <= Searcher.getInstance().results.size()) {
            this.searchResultNumberText.setText(MainActivity.toPersianDigits(getString(R.string.search_result_number_ph, searchResultIndex, Searcher.getInstance().total)));
            Searcher searcher = Searcher.getInstance();
            BookContentSearchResult.Book book = searcher.results.get(searchResultIndex - 1);
            this.goToPage(book.getSnippet().getVolumeNumber(), book.getSnippet().getSectionNumber(), book.getSnippet().getPageNumber());
        } else if (Searcher.getInstance().results.size() < Searcher.getInstance().total) {
            this.searchNextButton.setEnabled(false);
            this.searchPrevButton.setEnabled(false);
            Searcher.getInstance().loadMore(new BookPageAdapterListener(this, 3));

        }
    }

    public interface PageFragmentInteraction {
    }

    public interface TextInteractionListener {
    }
}
