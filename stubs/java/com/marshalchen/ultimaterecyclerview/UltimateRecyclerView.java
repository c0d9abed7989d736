package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for UltimateRecyclerView: a RecyclerView with a header, a load-more footer and an empty
 * view. When the list is scrolled to its last item while load-more is enabled, the listener is
 * asked for more, once per list size.
 */
public class UltimateRecyclerView extends FrameLayout {
    public final RecyclerView mRecyclerView;
    public final ViewStub mEmpty;
    public View mEmptyView;
    public boolean isLoadMoreEnabled;
    private UltimateViewAdapter mAdapter;
    private OnLoadMoreListener onLoadMoreListener;
    private View mHeader;
    private View mLoadMoreView;
    private int mLoadMoreRequestedAt = -1;
    private int[] mSwipeRefreshColors;

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mEmpty = new ViewStub(context, android.R.layout.simple_list_item_1);
        addView(mEmpty, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    private void checkLoadMore() {
        RecyclerView.LayoutManager lm = mRecyclerView.getLayoutManager();
        // Only a LinearLayoutManager or a subclass such as GridLayoutManager can trigger load-more
        // in this stub, so a StaggeredGridLayoutManager never asks for more, unlike
        // UltimateRecyclerView, which also watches staggered grids.
        if (!isLoadMoreEnabled || onLoadMoreListener == null || !(lm instanceof LinearLayoutManager)) return;
        int total = lm.getItemCount();
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (total > 0 && last >= total - 1 && total != mLoadMoreRequestedAt) {
            mLoadMoreRequestedAt = total;
            onLoadMoreListener.loadMore();
        }
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mRecyclerView.setHasFixedSize(hasFixedSize);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(UltimateViewAdapter adapter) {
        mAdapter = adapter;
        if (mHeader != null) {
            adapter.customHeaderView = mHeader;
            adapter.customHeader = true;
        }
        if (mLoadMoreView != null) adapter.customLoadMoreView = mLoadMoreView;
        mRecyclerView.setAdapter(adapter);
    }

    public void setNormalHeader(View header) {
        mHeader = header;
        if (mAdapter != null) {
            mAdapter.customHeaderView = header;
            mAdapter.customHeader = true;
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadMoreView(int layout) {
        mLoadMoreView = LayoutInflater.from(getContext()).inflate(layout, this, false);
        if (mAdapter != null) mAdapter.customLoadMoreView = mLoadMoreView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        isLoadMoreEnabled = true;
    }

    public void reenableLoadmore() {
        isLoadMoreEnabled = true;
        mLoadMoreRequestedAt = -1;
        if (mAdapter != null && !mAdapter.enabledCustomLoadMoreView) {
            mAdapter.enabledCustomLoadMoreView = true;
            if (mAdapter.customLoadMoreView != null) mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
        }
    }

    public void disableLoadmore() {
        isLoadMoreEnabled = false;
        if (mAdapter != null && mAdapter.enabledCustomLoadMoreView) {
            mAdapter.enabledCustomLoadMoreView = false;
            if (mAdapter.customLoadMoreView != null) mAdapter.notifyItemRemoved(mAdapter.getItemCount());
        }
    }

    public void showEmptyView() {
        if (mEmptyView == null) mEmptyView = mEmpty.inflate();
        mEmpty.setVisibility(VISIBLE);
    }

    /** Pull to refresh is never switched on here, so the colours are only kept. */
    public void setDefaultSwipeToRefreshColorScheme(int... colors) {
        mSwipeRefreshColors = colors;
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }
}
