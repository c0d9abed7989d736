/*
 * Shows past searches by merging three cached histories: content, author and book title. Each
 * entry is wrapped in a HistoryTemp tagged with its search type, the merged list is sorted with
 * SearchHistoryComparator, and the result is returned as a single page. A FragmentItemViewFactory
 * with code 15 supplies the rows. Each row formats the phrase with a template chosen by its type,
 * shows the date in the Persian calendar with Persian digits, and passes the entry to
 * ItemClickListener with code 1 when tapped.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.DividerItemDecorationEx;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.app.widget.searchview.History;
import org.valrito.noorlib.app.widget.searchview.SearchType;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.util.PersianCalendar;

public class SearchHistoryFragment extends SmartFragmentRecyclerView<SearchHistoryFragment.HistoryTemp>
    implements Parcelable {

    public final static int DEFAULT_VALUE = 0;

    @Override
    public final ItemViewFactory createItemViewFactory() {
        return new FragmentItemViewFactory(15, this);
    }

    @Override
    public final void initRecyclerView() {
    }

    @Override
    public final DataResult<List<HistoryTemp>> loadPage(int page) {
        ArrayList<HistoryTemp> historyList = new ArrayList<HistoryTemp>();
        for (History history : CacheManagerNL.getInstance().getSearchHistory(SearchType.CONTENT)) {
            SearchHistoryFragment.HistoryTemp historyTemp = new SearchHistoryFragment.HistoryTemp(history, SearchType.CONTENT);
            historyList.add(historyTemp);
        }
        for (History history : CacheManagerNL.getInstance().getSearchHistory(SearchType.AUTHOR)) {
            SearchHistoryFragment.HistoryTemp historyTemp = new SearchHistoryFragment.HistoryTemp(history, SearchType.AUTHOR);
            historyList.add(historyTemp);
        }
        for (History history : CacheManagerNL.getInstance().getSearchHistory(SearchType.BOOK_TITLE)) {
            SearchHistoryFragment.HistoryTemp historyTemp = new SearchHistoryFragment.HistoryTemp(history, SearchType.BOOK_TITLE);
            historyList.add(historyTemp);
        }
        // The order is decided by SearchHistoryComparator, not by the order in which the three
        // sources were added.
        Collections.sort(historyList, new SearchHistoryComparator());

        return new DataResult<>(historyList);

    }

    @Override
    public final DisplayingMod getDisplayingMode() {
        return DisplayingMod.COMPLETE;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        DividerItemDecorationEx dividerItemDecorationEx = new DividerItemDecorationEx(getActivity());

        dividerItemDecorationEx.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.horizontal_divider_dark));
        recyclerView.mRecyclerView.addItemDecoration(dividerItemDecorationEx);
        // The loading view is made transparent so the list's background shows through while
        // loading. The null check covers a base class that has no loading view.
        if (loadingView != null) {
            loadingView.setBackgroundResource(android.R.color.transparent);
        }

        return view;
    }

    @Override
    public final int describeContents() {
        // Zero means no special objects, such as file descriptors, are flagged.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Copies the phrase and date of a cached History and records which of the three sources it
     * came from.
     */
    public class HistoryTemp extends History {
        public SearchType searchType;

        public HistoryTemp(History history, SearchType searchType) {
            super(history.getPhrase(), history.getDate());
            this.searchType = searchType;
        }
    }

    public class SearchViewHolder extends BaseItemView<HistoryTemp> {

        public TextViewEx queryView;
        public TextViewEx dateView;
        public RelativeLayout rootLayout;
        public final SearchHistoryFragment owner = SearchHistoryFragment.this;

        public SearchViewHolder(Context context) {
            super(context);
            queryView = findViewById(R.id.query);
            dateView = findViewById(R.id.date);
            rootLayout = findViewById(R.id.search_history_root);
        }

        @Override
        public final void bind(int position, SearchHistoryFragment.HistoryTemp item) {

            String searchQuery = null;
            SearchType searchType = item.searchType;
            // CONTENT and AUTHOR get their own templates. Any other type, BOOK_TITLE included,
            // falls to the title template.
            if (searchType == SearchType.CONTENT) {
                searchQuery = String.format(getString(R.string.content_search_ph), item.getPhrase());
            } else if (searchType == SearchType.AUTHOR) {
                searchQuery = String.format(getString(R.string.author_search_ph), item.getPhrase());
            } else {
                searchQuery = String.format(getString(R.string.title_search_ph), item.getPhrase());
            }

            queryView.setText(searchQuery);
            // The stored date is converted to a Persian calendar date before its digits are
            // localised.
            PersianCalendar persianCalendar = new PersianCalendar(item.getDate());
            dateView.setText(MainActivity.toPersianDigits(persianCalendar.toDateString()));
            // Set on every bind, so a recycled row reports the entry it currently shows.
            rootLayout.setOnClickListener(new ItemClickListener(SearchViewHolder.this, 1, item));
        }

        @Override
        public int getLayoutId() {
            return R.layout.search_fragment_history_item;
        }
    }
}
