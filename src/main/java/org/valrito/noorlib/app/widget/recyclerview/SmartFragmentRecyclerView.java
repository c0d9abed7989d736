/*
 * Hosts a list fragment that loads its items through an asynchronous presenter, either in one call
 * or page by page, and shows them in a grid inside a loading view with loading, failure and
 * content states. Each load goes through loadData, then the presenter's fetchData calls loadPage
 * with the current page, and the result returns through setResult or onError into onDataLoaded,
 * which appends to the shared items list. The page counter, the loadingVisible flag and the items
 * list are shared between the fragment and its inner presenter. onCreate must run before refresh,
 * since it creates checkedStates, and onCreateView must run before any loading, since it builds
 * the views and adapter.
 */
package org.valrito.noorlib.app.widget.recyclerview;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.hannesdorfmann.mosby3.mvp.MvpFragment;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.base.presenter.BaseAsyncPresenter;
import org.valrito.noorlib.app.base.view.IBaseView;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.widget.SmartLoadingView;

/**
 * Fragment that shows a RecyclerView whose data is loaded asynchronously,
 * all at once or page by page depending on its
 * {@link org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView.DisplayingMod}.
 * The list is wrapped in a {@link SmartLoadingView} that shows the loading,
 * failure or content state.
 *
 * @param <T> Type of the items which will be place in recyclerView to show.
 *
 * @see SmartLoadingView
 * @see BaseAsyncPresenter
 */
public abstract class SmartFragmentRecyclerView<T> extends MvpFragment<IBaseView<DataResult<List<T>>>, BaseAsyncPresenter<DataResult<List<T>>>> implements IBaseView, Serializable {
    /**
     * Mode to hide or show the load-more view on the list of items.
     */
    public enum DisplayingMod {
        /**
         * All data is loaded at once.
         */
        COMPLETE,

        /**
         * Pagination data to show.
         */
        LAZY
    }

    /**
     * Backing list for the adapter; onDataLoaded only appends to it and refresh clears it, so
     * positions already shown never shift.
     */
    public ArrayList<T> items = new ArrayList<>(0);
    public SmartLoadingView loadingView;
    public View emptyView;
    public String searchPhrase = "";

    public UltimateRecyclerView recyclerView;

    /**
     * Next page to request; it starts at 1, goes back to 1 on refresh and moves up by one only
     * when a page brings at least 5 items.
     */
    public int page = 1;
    /**
     * Gates the load-more listener, so no further pages are requested once a short page has
     * arrived.
     */
    public boolean loadingVisible;

    /**
     * LAZY turns on the load-more footer and paging; COMPLETE keeps the footer hidden.
     */
    public abstract DisplayingMod getDisplayingMode();


    public GridLayoutManager gridLayoutManager;
    public BaseUltimateAdapter<T> adapter;
    /**
     * Last value passed to setColumnCount, stored before clamping, so it may hold 0 or less while
     * the layout itself uses at least 1 column.
     */
    public int columnCount;
    public ItemOffsetDecoration fullDecoration;
    public ItemOffsetDecoration gridDecoration;
    /**
     * Created in onCreate and emptied by refresh; refresh fails if onCreate has not run.
     */
    public SparseArray<Boolean> checkedStates;

    /**
     * Picks which item decoration updateDecorations installs; SIMPLE gets neither decoration.
     */
    public ViewMode viewMode = ViewMode.FULL;

    public abstract void initRecyclerView();

    public abstract ItemViewFactory createItemViewFactory();

    /**
     * Returns 0 when there is no recycler or layout manager yet; the cast holds once
     * setColumnCount has installed its GridLayoutManager.
     */
    public final int getFirstVisiblePosition() {
        return recyclerView != null && recyclerView.getLayoutManager() != null ? ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() : 0;
    }

    public final int getLastVisiblePosition() {
        return recyclerView != null && recyclerView.getLayoutManager() != null ? ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() : 0;
    }

    /**
     * Restarting the presenter task runs fetchData, which calls loadPage with the current page.
     */
    public void loadData() {
        presenter.restartTask();
    }

    /**
     * Resets paging and selection, rebuilds the layout, then reloads from page 1.
     */
    public final void refresh() {
        // A fresh factory is taken so items can be rebuilt for a changed view mode or search.
        adapter.itemViewFactory = createItemViewFactory();
        items.clear();
        checkedStates.clear();
        page = 1;
        // Clears the list before notifying so the adapter never reads stale positions.
        setLoadingVisible(getDisplayingMode() == DisplayingMod.LAZY);
        adapter.notifyDataSetChanged();
        setColumnCount(columnCount);
        // Drops cached views so views built by the previous item view factory are not reused for
        // the new one.
        recyclerView.mRecyclerView.getRecycledViewPool().clear();
        loadData();
    }

    /**
     * Shows the failure view with the result's message when no items are loaded yet.
     *
     * @param viewData the failed result, may be null
     */
    @Override
    public final void onError(Object viewData) {

        DataResult<Object> result = (DataResult<Object>) viewData;
        if (result == null)
            result = new DataResult<>();

        // With items already on screen a failed load leaves them shown; only an empty list
        // switches to the failure view.
        if (items.size() == 0) {
            if (StringUtils.isEmpty(result.message)){//network error so dataResult message is empty
                result.message = getString(R.string.message_network_unavailable);
            }
            loadingView.setFailedMessage(result.message);
            loadingView.showFailure();
        }
    }

    @Override
    public void setResult(Object viewData) {
        onDataLoaded((DataResult<List<T>>) viewData);
    }

    /**
     * Rotation changes the screen width, so columns and spacing are rebuilt.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateDecorations();
    }

    public static enum ColumnMode {
        AUTO_BY_IMAGE, FROM_ABSTRACT_METHOD
    }

    public final void updateDecorations() {
        if (recyclerView != null) {
            setColumnCount(computeColumnCount(viewMode));
            // Both decorations are removed before one is added back, so repeated calls never stack
            // the same spacing twice.
            recyclerView.mRecyclerView.removeItemDecoration(fullDecoration);
            recyclerView.mRecyclerView.removeItemDecoration(gridDecoration);
            switch (viewMode) {
                case FULL:
                    recyclerView.mRecyclerView.addItemDecoration(fullDecoration);
                    break;
                case GRID:
                    recyclerView.mRecyclerView.addItemDecoration(gridDecoration);
                    break;
            }
        }
    }

    // Number of columns that fit the screen width for the given view mode.
    private int computeColumnCount(ViewMode mode) {
        if (ColumnMode.AUTO_BY_IMAGE != null) {
            if (ColumnMode.FROM_ABSTRACT_METHOD == null)
                return columnCount;
            return 1;
        }

        Display display = ((AppCompatActivity) getActivity()).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int x = 1;
        switch (mode) {
            case FULL:
                x = point.x / ((int) Math.ceil(getResources().getDimensionPixelSize(R.dimen.cover_image_width) * 2.3f) + getResources().getDimensionPixelSize(R.dimen.border_width_medium) * 2);
                break;
            case GRID:
                x = point.x / (getResources().getDimensionPixelSize(R.dimen.grid_item_horizontal_spacing) * 2 + getResources().getDimensionPixelSize(R.dimen.cover_image_width));
                break;
        }
        return Math.max(x, 1);
    }

    /**
     * Replaces the layout manager with a new grid of i columns and keeps the scroll position.
     */
    public final void setColumnCount(int i) {
        columnCount = i;
        if (i < 1)
            i = 1;

        int position;
        // The first visible position is read from the old manager before it is replaced; the cast
        // works because GridLayoutManager extends LinearLayoutManager.
        if (recyclerView.getLayoutManager() == null)
            position = 0;
        else
            position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        gridLayoutManager = new GridLayoutManager(getActivity(), i);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header at position 0 and the load-more footer span the whole row; with 10
                // items the footer sits at 10 without a header and at 11 with one.
                if ((position == 0 && adapter.customHeader) ||
                        (position == items.size() && !adapter.customHeader && recyclerView.isLoadMoreEnabled) ||
                        (position == items.size() + 1 && adapter.customHeader && recyclerView.isLoadMoreEnabled))
                    return computeColumnCount(viewMode);

                adapter.toDataIndex(position);
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter.notifyDataSetChanged();
        // findFirstVisibleItemPosition gives -1 when nothing is visible, so there is nothing to
        // scroll back to.
        if (position != -1)
            gridLayoutManager.scrollToPosition(position);
    }

    /**
     * Appends one loaded page and updates the paging, empty and content states.
     */
    public void onDataLoaded(DataResult<List<T>> result) {
        List<T> newItems = result.data == null ? new ArrayList<T>() : result.data;
        // A page of fewer than 5 items is taken as the last one: 3 items hide the footer and keep
        // page unchanged, while 10 items move page from 1 to 2.
        if (newItems.size() < 5)
            setLoadingVisible(false);
        else
            page++;

        // The old size is the insert start; with 20 items shown and 10 new, the range inserted is
        // 20 to 29.
        int n = items.size();
        items.addAll(newItems);

        if (loadingView.isLoading())
            loadingView.showContent();

        // emptyView is set to null in onCreateView, so an empty result shows the recycler's own
        // empty view, and otherwise its stub is hidden.
        if (items.size() == 0 && emptyView == null)
            recyclerView.showEmptyView();
        else {
            ViewStub emptyStub = recyclerView.mEmpty;
            if (emptyStub != null && recyclerView.mEmptyView != null)
                emptyStub.setVisibility(View.GONE);
            else
                Log.d("View", "there is no such empty view");
        }

        if (newItems.size() > 0)
            adapter.notifyItemRangeInserted(n, newItems.size());
    }

    /**
     * Set the visibility of loading more items
     *
     * @param visible status of loading more view
     */
    private void setLoadingVisible(boolean visible) {
        // Both the library's load-more state and the footer view are switched together so they
        // never disagree.
        loadingVisible = visible;
        if (visible) {
            recyclerView.reenableLoadmore();
            adapter.customLoadMoreView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.disableLoadmore();
            adapter.customLoadMoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkedStates = new SparseArray<>();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getString gives null when the key is absent, so searchPhrase can become null
            // here.
            searchPhrase = arguments.getString("search_phrase");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        loadingView = new SmartLoadingView(activity);
        loadingView.setContentView(R.layout.ultimate_recycler_view);
        // Retry from the failure view simply repeats the load for the current page.
        loadingView.setOnRetryListener(new SmartLoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });

        // The adapter receives the same items list that onDataLoaded appends to and notifies
        // about.
        adapter = new BaseUltimateAdapter<>(items, createItemViewFactory());
        adapter.searchPhrase = searchPhrase;
        recyclerView = (UltimateRecyclerView) loadingView.findViewById(R.id.ultimate_recyclerview);

        recyclerView.setHasFixedSize(false);
        // The subclass hook runs after the recycler is found but before the load-more view,
        // decorations and layout are set.
        initRecyclerView();
        emptyView = null;
        recyclerView.setLoadMoreView(R.layout.layout_loading_more);
        recyclerView.setDefaultSwipeToRefreshColorScheme(R.array.progress_colors);

        fullDecoration = new ItemOffsetDecoration(getContext(), R.dimen.border_width_medium, R.dimen.border_width_medium, R.dimen.border_width_medium, R.dimen.border_width_medium);
        gridDecoration = new ItemOffsetDecoration(getContext(), R.dimen.grid_item_horizontal_spacing, R.dimen.grid_item_vertical_spacing, R.dimen.grid_item_horizontal_spacing, R.dimen.grid_item_vertical_spacing);
        recyclerView.setAdapter(adapter);
        updateDecorations();

        if (getDisplayingMode() == DisplayingMod.LAZY) {
            // On view recreation with items kept, the earlier footer state is restored; with no
            // items the footer is shown for the first page.
            setLoadingVisible(items.size() == 0 || loadingVisible);
            recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                @Override
                public void loadMore() {
                    if (loadingVisible)
                        loadData();
                }
            });
        } else
            setLoadingVisible(false);
        // A recreated view that still holds items skips the initial load.
        if (items.size() == 0)
            loadData();

        return loadingView;
    }

    @Override
    public final BaseAsyncPresenter<DataResult<List<T>>> createPresenter() {
        return new ListAsyncPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseAsyncPresenter<DataResult<List<T>>> presenter = this.presenter;
        // Cancels an unfinished task with interruption allowed.
        if (presenter.task != null && !presenter.task.isCancelled()) {
            presenter.task.cancel(true);
        }
    }

    public enum ViewMode {
        /**
         * toString gives the lower-case name, for example FULL becomes "full".
         */
        SIMPLE, FULL, GRID;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * Gets the page number that the presenter reads from the page field at fetch time.
     */
    public abstract DataResult<List<T>> loadPage(int page);

    public class ListAsyncPresenter extends BaseAsyncPresenter<DataResult<List<T>>> {

        @Override
        public final void onLoadStart() {
            // The full-screen spinner appears only for the first load; later pages rely on the
            // footer.
            if (items.size() == 0)
                loadingView.showLoading();
        }

        @Override
        public final DataResult<List<T>> fetchData() {
            return loadPage(page);
        }

        @Override
        public final void onDataLoaded(DataResult<List<T>> data) {
            // Results arriving after the view detaches are dropped; a null or unsuccessful result
            // is routed to onError.
            if (getView() != null) {
                if (data != null && data.success) {
                    ((IBaseView) getView()).setResult(data);
                } else {
                    ((IBaseView) getView()).onError(data);
                }
            }
        }
    }


}
