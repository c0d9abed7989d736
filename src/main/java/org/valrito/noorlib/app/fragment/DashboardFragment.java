/*
 * Runs the app's home screen: a header search view over scrollable new-book, library and
 * recent-book sections. Entering search mode hides the sections and shows result fragments from
 * the child fragment manager in the search_pl container. The search type decides which fragment
 * goes there. Back presses come here through MainActivity.backPressedCallback: they pop child
 * fragments, leave search mode, or take two presses to exit. The fragment registers with EventBus
 * in onCreate and unregisters in onDestroy. Account events reload the dashboard lists, history
 * events refresh the recent section, and search events replay a query.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lapism.searchview.Search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.listeners.DashboardFacetListener;
import app.listeners.DashboardNavigationListener;
import app.listeners.DashboardOffsetListener;
import org.valrito.account.INoorAccount;
import org.valrito.android.widget.TextViewEx;
import org.valrito.coach_mark.CoachMarkItem;
import org.valrito.coach_mark.NoorCoachMark;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.fragment.search.NewSearchFragment;
import org.valrito.noorlib.app.fragment.search.VerticalItemView;
import org.valrito.noorlib.app.net.Model;
import org.valrito.noorlib.app.net.SearchEvent;
import org.valrito.noorlib.app.widget.Toast.SmartToast;
import org.valrito.noorlib.app.widget.customview.LastVisitedView;
import org.valrito.noorlib.app.widget.customview.LibraryListView;
import org.valrito.noorlib.app.widget.customview.NewBookListView;
import org.valrito.noorlib.app.widget.searchview.SearchType;
import org.valrito.noorlib.app.widget.searchview.SearchViewEx;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.util.FireBaseEventUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DashboardFragment extends Fragment
        implements ContentSearchFragment.ContentSearchFragmentListener,
        OnFacetLoadedListener,
        VerticalItemView.Callback,
        CreatorListFragment.CreatorListListener,
        MainActivity.OnBackPressedCallback {
    public static final int DEFAULT_VALUE = 0;

    public NestedScrollView scrollView;
    public AppBarLayout appBar;
    public TextViewEx adsTextView;
    public ImageView logoView;
    public FrameLayout searchContainer;
    public SearchViewEx searchView;
    public ProgressBar progressBar;
    public FloatingActionButton facetFab;
    /**
     * Raw list holding the facets from the latest onFacetLoaded call. Each call replaces it, and a
     * null argument leaves it empty.
     */
    public ArrayList facets;
    /**
     * This same list object is assigned to NewSearchFragment for content searches and placed in
     * arguments for title and author searches.
     */
    public List<Model.SelectedFacet> selectedFacets = new ArrayList<Model.SelectedFacet>();

    public NewBookListView newBookListView;
    public LastVisitedView lastVisitedView;
    public LibraryListView libraryListView;
    public NewSearchFragment searchFragment;

    public NoorCoachMark coachMark;

    /**
     * True while results are shown instead of the dashboard sections. It decides how a back press
     * is handled and whether onResume clears the query.
     */
    public boolean searchMode;
    public boolean resumed;
    /**
     * Set by the first back press outside search mode. A second press while it is still set
     * finishes the activity.
     */
    public boolean exitPending;

    public DashboardFragment() {
        super();
        this.searchMode = false;
        this.resumed = false;
        this.exitPending = false;
    }

    /**
     * Hides the scroll view while the sections are wired and loaded, then shows it again at the
     * end.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        scrollView = (NestedScrollView) view.findViewById(R.id.dashboard_scroll);
        scrollView.setVisibility(View.INVISIBLE);

        appBar = (AppBarLayout) view.findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(new DashboardOffsetListener(this));
        // initialize text ads
        adsTextView = (TextViewEx) view.findViewById(R.id.text_ads);
        // Rewrites the digits already in the ad text through toPersianDigits.
        adsTextView.setText(MainActivity.toPersianDigits(adsTextView.getText().toString()));

        logoView = (ImageView) view.findViewById(R.id.noorlib_logo);

        // initialize search view
        searchContainer = (FrameLayout) view.findViewById(R.id.search_pl);

        searchView = (SearchViewEx) view.findViewById(R.id.search_view);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // The search view starts in the domain-bar layout, closed and not focusable.
        // updateSearchViews later swaps it to the spinner layout for search mode.
        searchView.setShadow(false);

        searchView.setDomainMode(SearchViewEx.DomainMode.DOMAIN_BAR);
        searchView.setLogoIcon(R.drawable.ic_search_black_24dp);
        searchView.setHintColor(androidx.core.content.
                ContextCompat.getColor(requireContext(), R.color.search_hint_color));
        searchView.setTextSize(14);
        searchView.hideSuggestions();

        searchView.setFocusable(false);
        searchView.close();

        // Typing turns suggestions on. Submitting runs search with the domain currently selected
        // in the view.
        searchView.setOnQueryTextListener(new Search.OnQueryTextListener() {
            @Override
            public final void onQueryTextChange() {
                searchView.setSuggestionEnabled(true);
            }

            @Override
            public final void onQueryTextSubmit(String query) {
                search(query.toString(), searchView.getSearchType());
            }
        });
        searchView.setDomainChangeListener(new DashboardFacetListener(this));
        // Opening the view enters search mode only once. Closing it hides the keyboard only when
        // the view is in edit mode.
        searchView.setOnOpenCloseListener(new Search.OnOpenCloseListener() {
            @Override
            public final void onClose() {
                if (searchView.isInEditMode()) {
                    searchView.hideKeyboard();
                }
            }

            @Override
            public final void onOpen() {
                if (!searchMode) {
                    setSearchMode(true);
                }
            }
        });

        // All three sections start loading as soon as the view exists. The account-change
        // subscribers reload the new-book and library lists.
        newBookListView = (NewBookListView) view.findViewById(R.id.new_book_list);
        newBookListView.loadNewBooks();

        libraryListView = (LibraryListView) view.findViewById(R.id.lib_list);
        libraryListView.loadLibraries();
        libraryListView.setLibListListener(new DashboardFacetListener(this));
        libraryListView.findViewById(R.id.lib_list_all).setOnClickListener(new DashboardNavigationListener(this, 0));

        lastVisitedView = (LastVisitedView) view.findViewById(R.id.last_visited);
        lastVisitedView.loadRecentBooks();
        lastVisitedView.findViewById(R.id.visited_all).setOnClickListener(new DashboardNavigationListener(this, 1));

        facetFab = (FloatingActionButton) view.findViewById(R.id.facet_fab);
        facetFab.setOnClickListener(new DashboardNavigationListener(this, 2));

        // The coach mark is anchored to the activity's main_root and points at the domain bar.
        // onResume shows it.
        coachMark = new NoorCoachMark(requireActivity(),
                getActivity().getWindow().getDecorView().findViewById(R.id.main_root),
                NoorCoachMark.Type.SHOW_ALL);
        coachMark.addItem(searchView.domainBar, new CoachMarkItem(3, NoorlibApp.appContext, NoorlibApp.appContext.getString(R.string.coachmark_3)));

        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard_2, container,
                false);
    }

    /**
     * Hides any progress indicator left visible while the fragment is stopped.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reclaims the back-press hook each time the fragment becomes visible. It also resets the
     * search view to closed with fresh suggestions.
     */
    @Override
    public final void onStart() {
        super.onStart();
        ((MainActivity) getActivity()).backPressedCallback = this;
        searchView.close();
        searchView.updateSuggestionAdapter();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (isAdded()) {
            coachMark.showWithDelay();
        }

        // Outside search mode, returning to the screen clears the leftover query text.
        if (!searchMode) {
            searchView.setQuery("", false);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).backPressedCallback = null;
    }

    /**
     * Unregisters from EventBus, matching the register call in onCreate.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ((MainActivity) getActivity()).backPressedCallback = null;
    }

    /**
     * Uses add, not replace, and puts the transaction on the back stack. A back press pops the
     * author's books and shows the author list under it again.
     */
    @Override
    public final void showAuthorBooks(CreatorBookListFragment fragment) {
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        tran.addToBackStack("authorBooks");
        tran.add(R.id.search_pl,
                fragment,
                "");
        tran.commit();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Stacks the detail fragment over the current results with a back-stack entry, like
     * showAuthorBooks.
     */
    @Override
    public final void onSearchRequested(String query, int selectedIndex, ArrayList foundBooks,
                                  List selectedFacets) {
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        tran.addToBackStack("detail");
        tran.add(R.id.search_pl,
                AllBookContentMatch.newInstance(query, selectedIndex, foundBooks, selectedFacets),
                "");
        tran.commit();
    }

    /**
     * Switches the whole screen between dashboard and search. It must run after onViewCreated,
     * because it uses the header, container, scroll view and FAB fields without null checks.
     */
    public final void setSearchMode(boolean searchMode) {
        // Collapses the app bar when entering search mode and expands it when leaving.
        if (appBar != null) appBar.setExpanded(!searchMode);

        this.searchMode = searchMode;

        if (searchView != null) {
            searchView.setSuggestionEnabled(searchMode);
        }

        if (!searchMode) {
            searchView.setQuery("", false);
        }

        updateSearchViews(searchMode);

        // Clears the container on both transitions. search then places a fresh results fragment
        // into it after calling this method.
        searchContainer.removeAllViews();
        searchContainer.setVisibility(searchMode ? View.VISIBLE : View.GONE);
        scrollView.setVisibility(searchMode ? View.GONE : View.VISIBLE);

        // Only entering search mode registers the back-press hook. handleBackPress removes it
        // again.
        if (searchMode)
            ((MainActivity) getActivity()).backPressedCallback = this;

        if (!searchMode) {
            facetFab.hide();
        }
    }

    /**
     * Rearranges the header for the mode. Search mode hides the logo, ads and domain bar, shows
     * the domain spinner and gives the search card a rounded background. Dashboard mode brings the
     * bar back and removes the spinner. domainMode is updated to match before setupSearchView
     * rebuilds the view.
     */
    public final void updateSearchViews(boolean searchMode) {
        logoView.setVisibility(searchMode ? View.INVISIBLE : View.VISIBLE);
        float progress = searchMode ? 1f : 0f;
        if (searchMode) {
            if (searchView.domainSpinner.getVisibility() != View.VISIBLE) {
                searchView.domainSpinner.setVisibility(View.VISIBLE);
                searchView.domainSpinner.setAlpha(progress);
            }
            if (progress == 1f) {
                searchView.domainBar.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) searchView
                        .findViewById(R.id.search_cardView).getLayoutParams();
                // Converts 48 dp to pixels. At density 3.0 that is 144 px, truncated by the int
                // cast.
                layoutParams.topMargin = (int) (searchView.getContext().getResources().getDisplayMetrics().density * 48f);
                searchView.findViewById(R.id.search_cardView).setLayoutParams(layoutParams);
                searchView.setSearchLayoutBackGround(R.drawable.bg_white_rounded);
            } else {
                searchView.domainBar.setAlpha(1f - progress);
            }
            searchView.domainSpinner.setAlpha(progress);
            searchView.domainMode = SearchViewEx.DomainMode.DOMAIN_SPINNER;
        } else {
            if (searchView.domainBar.getVisibility() != View.VISIBLE) {
                searchView.domainBar.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) searchView
                        .findViewById(R.id.search_cardView).getLayoutParams();
                layoutParams.topMargin = (int) (searchView.getContext().getResources().getDisplayMetrics().density * 48f);
                searchView.findViewById(R.id.search_cardView).setLayoutParams(layoutParams);
                searchView.domainBar.setAlpha(1f - progress);
            }
            if (progress == 0f) {
                searchView.domainSpinner.setVisibility(View.GONE);
            } else {
                searchView.domainSpinner.setAlpha(progress);
            }
            searchView.domainBar.setAlpha(1f - progress);
            searchView.domainMode = SearchViewEx.DomainMode.DOMAIN_BAR;
        }
        // Rebuilds the search view for its current search type in the layout just chosen.
        searchView.setupSearchView(searchView.searchType);
        adsTextView.setVisibility(searchMode ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Null queries and queries of two characters or fewer show a toast and stop: "ab" is rejected,
     * "abc" goes on. Otherwise this logs the search, hides the keyboard, enters search mode, saves
     * the query to history and puts the fragment for the search type into search_pl.
     */
    public final void search(String query, SearchType searchType) {
        if (query == null || query.length() <= 2) {
            SmartToast.makeText(requireContext(), getString(R.string.search_length)).show();
            return;
        }

        // Logs a "Search" analytics event with the query under "Title".
        Bundle params = new Bundle();
        params.putString("Title", query);
        FireBaseEventUtil.logEvent(params, "Search");

        searchView.setSuggestionEnabled(false);
        searchView.hideSuggestions();
        // Hides the keyboard using the scroll view's window token, which belongs to the same
        // window as the search field.
        InputMethodManager imm = (InputMethodManager)
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);

        setSearchMode(true);
        facetFab.hide();

        // The query goes into history before the results fragment is created. It is saved even for
        // types that none of the branches below handle.
        CacheManagerNL.getInstance().saveSearchQuery(query, searchType);

        // Every branch uses replace on search_pl, so only one results fragment is there at a time.
        // None of these is added to the back stack.
        if (searchType == SearchType.BOOK_TITLE) {
            List<Model.SelectedFacet> selectedFacets = this.selectedFacets;

            Fragment fragment = new BookSearchTitleFragment();

            Bundle args = new Bundle();

            args.putString("query", query);
            // Title search reads its query from the "query" key. The author fragment uses "and"
            // instead.
            args.putSerializable("facet_list", (Serializable) selectedFacets);

            fragment.setArguments(args);

            FragmentTransaction tran = getChildFragmentManager().beginTransaction();
            tran.replace(R.id.search_pl,
                    fragment,
                    null);
            tran.commit();
        } else if (searchType == SearchType.CONTENT) {
            // The content search fragment gets its inputs as fields, not arguments. This fragment
            // is also its facet listener and its callback.
            searchFragment = new NewSearchFragment();
            searchFragment.facetListener = this;
            searchFragment.query = query;
            searchFragment.selectedFacets = this.selectedFacets;
            searchFragment.callback = this;

            FragmentTransaction tran = getChildFragmentManager().beginTransaction();
            tran.replace(R.id.search_pl,
                    searchFragment,
                    null);
            tran.commit();
        } else if (searchType == SearchType.AUTHOR) {
            // The listener must be set here for the author list to report facets back through
            // CreatorListUpdater.
            CreatorListFragment fragment = CreatorListFragment.newInstance(query, selectedFacets);
            fragment.listener = this;

            FragmentTransaction tran = getChildFragmentManager().beginTransaction();
            tran.replace(R.id.search_pl,
                    fragment,
                    null);
            tran.commit();
        }
    }

    /**
     * Shows the facet FAB only when the first facet has items and search mode is on. Each such
     * call builds and shows a new coach mark for the FAB. Null or empty input, or no search mode,
     * hides the FAB.
     */
    @Override
    public final void onFacetLoaded(List<Model.Facet> items) {
        facets = new ArrayList();
        if (items != null) facets.addAll(items);
        if (items != null && items.size() > 0) {
            if (items.get(0).getItemList().size() > 0 && searchMode) {
                facetFab.show();

                NoorCoachMark facetCoachMark = new NoorCoachMark(requireActivity(),
                        getActivity().getWindow().getDecorView().findViewById(R.id.main_root),
                        NoorCoachMark.Type.SHOW_ALL);
                facetCoachMark.addItem(facetFab, new CoachMarkItem(4, NoorlibApp.appContext, NoorlibApp.appContext.getString(R.string.coachmark_4)));
                facetCoachMark.showWithDelay();
                return;
            }
        }
        facetFab.hide();
    }

    @Override
    public final void handleBackPress() {
        // In search mode, search mode ends only once getBackStackEntryCount() is 0. The back-press callback is
        // cleared in either case.
        if (searchMode) {
            if (getChildFragmentManager().getBackStackEntryCount() > 0)
                getChildFragmentManager().popBackStack();
            if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                setSearchMode(false);
            }

            ((MainActivity) getActivity()).backPressedCallback = null;
        } else {
            // Outside search mode, the first press only warns and sets exitPending. The second
            // press finishes the activity.
            if (exitPending) {
                getActivity().finish();
            } else {
                exitPending = true;
                SmartToast create = SmartToast.create(getActivity(), getString(R.string.press_back_again_to_exit), null,
                        SmartToast.DEFAULT_COLOR, -1, 0, false, false);
                create.show();
                // Posts ActionRunnable with code 3 on a new Handler, to run 2000 ms after the
                // first press.
                new Handler().postDelayed(new ActionRunnable(3, this), 2000);
            }
        }
    }

    /**
     * Reloads only when someone is logged in, and also restarts the history sync. The subscriber
     * for AccountsChangeEvent below does the same work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accountChanged(INoorAccount.CurrentAccountChangeEvent event) {
        if (INoorAccount.getInstance().isLoggedIn()) {
            CacheManagerNL.getInstance().startHistoryUpdate();
            newBookListView.loadNewBooks();
            libraryListView.loadLibraries();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accountChanged(INoorAccount.AccountsChangeEvent event) {
        if (INoorAccount.getInstance().isLoggedIn()) {
            CacheManagerNL.getInstance().startHistoryUpdate();
            newBookListView.loadNewBooks();
            libraryListView.loadLibraries();
        }
    }

    /**
     * The progress bar is shown only when isAdded() holds, but the history update always starts.
     * LocalHistoryUpdateFinished hides the bar again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void historyChanged(CacheManagerNL.localHistoryChanged event) {
        if (isAdded()) {
            if (lastVisitedView != null)
                lastVisitedView.findViewById(R.id.recent_progress).setVisibility(View.VISIBLE);
        }

        CacheManagerNL.getInstance().startHistoryUpdate();
    }

    /**
     * Ignored while the fragment is not added. The query and domain are put into the view first,
     * so the header shows the search being replayed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchHistory(SearchEvent event) {
        if (isAdded()) {
            searchView.setQuery(event.query, false);
            searchView.changeDomain(event.searchType);
            search(event.query, event.searchType);
        }
    }

    /**
     * The recent list reloads and the progress bar hides only when the update succeeded. After a
     * failure the bar stays visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void historyChanged(CacheManagerNL.LocalHistoryUpdateFinished event) {
        if (isAdded()) {
            if (lastVisitedView != null && event.success) {
                lastVisitedView.loadRecentBooks();
                lastVisitedView.findViewById(R.id.recent_progress).setVisibility(View.GONE);
            }
        }
    }
}
