/*
 * A frame that hosts a loading view wrapping a recycler list, which a presenter fills page by
 * page. attachPresenter must run first: it builds the loading view, the adapter over the shared
 * data list, the grid layout manager, the item decoration and the load-more wiring. It then asks
 * the presenter for the first page when the list is empty. The presenter reports back through
 * updateLoading and setData, which append each page to data and advance page, and refresh clears
 * the list and starts again. Subclasses supply the display mode, column count, header, decoration
 * and item factory.
 */
package org.valrito.noorlib.app.widget.recyclerview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.base.presenter.BasePresenterDevelop;
import org.valrito.noorlib.app.base.view.IBaseViewDevelop;
import org.valrito.noorlib.app.fragment.subject.SubjectListView;
import org.valrito.noorlib.app.fragment.subject.SubjectPresenter;
import org.valrito.noorlib.app.widget.SmartLoadingView;

import listener.SubjectViewListener;

public abstract class BaseListView<T> extends FrameLayout implements IBaseViewDevelop<T> {

    public static final int defaultValue =0;

    /**
     * Only LAZY_LOAD is tested in this class: it turns load-more on, and the other two values
     * leave it off.
     */
    public enum Mod {
        STATIC_LOAD,
        LAZY_LOAD,
        COMPLETE
    }

    /**
     * The adapter reads this same list object, so appending here or clearing adapter.data changes
     * what the list shows.
     */
    public ArrayList<T> data = new ArrayList<>(0);

    public UltimateRecyclerView recyclerView;
    public SmartLoadingView loadingView;
    public BaseUltimateAdapter<T> adapter;
    public GridLayoutManager layoutManager;
    public RecyclerView.ItemDecoration itemDecoration;
    public BasePresenterDevelop<T> presenter;

    public String searchPhrase = "";
    /**
     * The next page to request starts at 1, rises by one for each page of five or more items, and
     * goes back to 1 on refresh.
     */
    public int page = 1;

    public BaseListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SmartFragmentRecyclerView.ViewMode viewMode = SmartFragmentRecyclerView.ViewMode.SIMPLE;
    }

    public final void attachPresenter(SubjectPresenter presenter) {
        this.presenter = (BasePresenterDevelop<T>) presenter;
        presenter.view = this;

        final Context context = getContext();

        loadingView = new SmartLoadingView(context);
        loadingView.setContentView(R.layout.ultimate_recycler_view);
        // Because of this cast, attachPresenter only works when this view is a SubjectListView;
        // any other subclass throws ClassCastException here. The same object then handles retry
        // and, in lazy mode, load-more.
        SubjectListView subjectListView = (SubjectListView) this;
        loadingView.setOnRetryListener(new SubjectViewListener(subjectListView));

        adapter = new BaseUltimateAdapter<>(data, createItemFactory());
        // This copies the phrase as it is now; a later assignment to searchPhrase is not seen by
        // the adapter.
        adapter.searchPhrase = searchPhrase;

        recyclerView = loadingView.findViewById(R.id.ultimate_recyclerview);

        recyclerView.setHasFixedSize(false);

        if (getHeaderView() != null)
            recyclerView.setNormalHeader(getHeaderView());

        recyclerView.setLoadMoreView(R.layout.layout_loading_more);

        // Runs after the recycler view, header and load-more view exist, so subclasses can
        // configure them.
        initViews();

        int columnCount = getColumnCount();
        // GridLayoutManager rejects a span count below 1, so 0 or a negative value becomes a
        // single column.
        if (columnCount < 1)
            columnCount = 1;

        // Keeps the first visible position of any earlier layout manager so it can be restored
        // once the new one is set; with no layout manager yet, it is 0.
        int viewModeScroll = recyclerView.getLayoutManager() == null ?
                0 :
                ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        layoutManager = new GridLayoutManager(context, columnCount);
        // The first row, and the row just past the data (one further on when adapter.customHeader is set),
        // take computeColumnCount columns. Every other row takes one. With 10 items and adapter.customHeader
        // set, that is position 11.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0 && adapter.customHeader)
                    return computeColumnCount(getViewMode());
                if (position == data.size() && !adapter.customHeader && recyclerView.isLoadMoreEnabled)
                    return computeColumnCount(getViewMode());
                if (position == data.size() + 1 && adapter.customHeader && recyclerView.isLoadMoreEnabled)
                    return computeColumnCount(getViewMode());
                adapter.toDataIndex(position);
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        adapter.notifyDataSetChanged();
        if (viewModeScroll != RecyclerView.NO_POSITION)
            layoutManager.scrollToPosition(viewModeScroll);

        // A subclass that returns null gets border_width_medium on all four sides of every item.
        if ((itemDecoration = getItemDecoration()) == null) {
            itemDecoration = new ItemOffsetDecoration(
                    context,
                    R.dimen.border_width_medium,
                    R.dimen.border_width_medium,
                    R.dimen.border_width_medium,
                    R.dimen.border_width_medium);
        }

        recyclerView.setAdapter(adapter);

        // The value is used as a resource id; 0 leaves the background unchanged.
        if (getBackgroundColor() != 0)
            loadingView.setBackgroundResource(getBackgroundColor());

        if (recyclerView != null) {
            // Removing first keeps the same decoration object from being added twice when it is
            // attached again.
            recyclerView.mRecyclerView.removeItemDecoration(itemDecoration);
            recyclerView.mRecyclerView.addItemDecoration(itemDecoration);
        }

        if (getDisplayMode() == Mod.LAZY_LOAD) {
            setLoadMoreEnabled(true);
            recyclerView.setOnLoadMoreListener(new SubjectViewListener(subjectListView));
        } else {
            setLoadMoreEnabled(false);
        }

        onDataReady();

        // The first page is requested only when nothing is loaded yet.
        if (data.size() == 0 && presenter != null) {
            this.presenter.loadData(page, searchPhrase);
        }

        addView(loadingView);
    }

    /**
     * In the screen-based branch, the display width is divided by the width of one item. In GRID
     * mode, 1080 px over a 300 px cover plus 2 x 15 px spacing is 1080 / 330, giving 3 columns.
     * Integer division rounds down, and the result is never below 1.
     */
    private int computeColumnCount(SmartFragmentRecyclerView.ViewMode viewMode) {
        //noinspection ConstantConditions
        SmartFragmentRecyclerView.ColumnMode columnMode = SmartFragmentRecyclerView.ColumnMode.AUTO_BY_IMAGE;

        // the column count is only measured from the screen when no column mode is set
        int result = 1;
        if (columnMode == null) {
            Display display = ((AppCompatActivity) this.getContext()).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            int columnCount;
            switch (viewMode) {
                case GRID:
                    int contentWidth = getResources().getDimensionPixelSize(R.dimen.cover_image_width);
                    int placeholderWidth = contentWidth +
                            (getResources().getDimensionPixelSize(R.dimen.grid_item_horizontal_spacing) * 2);
                    columnCount = size.x / placeholderWidth;
                    break;
                case FULL:
                    // FULL items are 2.3 cover widths wide, rounded up, plus border_width_medium
                    // on each side.
                    int imageWidth = (int) Math.ceil(getResources().getDimensionPixelSize(R.dimen.cover_image_width) * 2.3f);
                    int itemWidth =
                            (getResources().getDimensionPixelSize(R.dimen.border_width_medium) * 2)
                                    + imageWidth;
                    columnCount = size.x / itemWidth;
                    break;
                default:
                    columnCount = 1;
                    break;
            }
            result = Math.max(columnCount, 1);
        } else if (SmartFragmentRecyclerView.ColumnMode.FROM_ABSTRACT_METHOD == null) {
            result = 0;
        }
        return result;
    }

    /**
     * Empties the shared list, tells the adapter, and starts again from page 1.
     */
    public final void refresh() {
        if (adapter.data != null)
            adapter.data.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        // Load-more is re-enabled for lazy lists because a short page in setData may have turned
        // it off.
        setLoadMoreEnabled(getDisplayMode() == Mod.LAZY_LOAD);
        if (presenter != null)
            presenter.loadData(1, searchPhrase);
    }


    public abstract Mod getDisplayMode();

    public abstract void initViews();

    public abstract void onDataReady();

    public abstract ItemViewFactory createItemFactory();

    public abstract int getBackgroundColor();

    public abstract int getColumnCount();

    public abstract View getHeaderView();

    public abstract RecyclerView.ItemDecoration getItemDecoration();

    public abstract SmartFragmentRecyclerView.ViewMode getViewMode();

    public String getSearchPhrase() {
        return searchPhrase;
    }

    public final void setLoadMoreEnabled(boolean enable) {
        // The adapter flag decides whether the last row is the load-more row, so it must match the
        // recycler view's own load-more state set just after. This needs attachPresenter to have
        // run, since adapter and recyclerView are null before that.
        adapter.enabledCustomLoadMoreView = enable;

        if (enable)
            recyclerView.reenableLoadmore();
        else
            recyclerView.disableLoadmore();

    }

    public final void updateLoading(boolean isStart) {
        // Only the full-screen loading state is handled; once items exist, this call changes
        // nothing.
        if (data.size() == 0) {
            if (isStart) {
                SmartLoadingView.hide(loadingView.retryView);
                SmartLoadingView.hide(loadingView.errorView);
                SmartLoadingView.hide(loadingView.emptyView);
                loadingView.loadingLayout.setVisibility(VISIBLE);
                loadingView.retryView.setEnabled(false);
            } else {
                loadingView.hideLoading();
            }
        }
    }

    @Override
    public void setData(List<T> data) {
        // A page of fewer than five items is taken as the last one, so load-more is switched off
        // and page does not advance. With 10 items, page goes from 1 to 2 and the next request
        // asks for page 2.
        if (data.size() < 5)
            setLoadMoreEnabled(false);
        else
            page++;

        this.data.addAll(data);

        if (loadingView.loadingLayout.getVisibility() == VISIBLE)
            loadingView.hideLoading();

        // Checks the total after appending, so an empty page shows the empty view only when
        // nothing was loaded before.
        if (this.data.size() == 0) {
            recyclerView.showEmptyView();
        } else {
            ViewStub emptyView = recyclerView.mEmpty;
            if (emptyView != null && recyclerView.mEmptyView != null) {
                emptyView.setVisibility(GONE);
            } else {
                Log.d("View","there is no such empty view");
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setNewData(List<T> data) {
    }
}
