/*
 * Supplies the rows for the search view's suggestion list by merging locally cached search history
 * with phrases fetched from the web API. getFilter hands out one shared FilterEx. Its
 * performFiltering, which the Android Filter runs off the main thread, reads the history for the
 * current searchType and adds remote autocomplete results through getSuggestions once the query is
 * longer than two characters. It then keeps only the titles that contain the lowercased query.
 * publishResults copies at most eight of those matches into mResultsList and refreshes the list.
 */
package org.valrito.noorlib.app.widget.searchview;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;

import androidx.core.content.ContextCompat;

import com.lapism.searchview.widget.SearchAdapter;
import com.lapism.searchview.widget.SearchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.valrito.android.text.Fonts;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.AutoCompleteBookTitle;
import org.valrito.noorlib.app.net.AutoCompleteCreator;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.ResultList;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.service.Service;

/**
 * Adapter to provide auto complete list for search view
 */
public class SearchAdapterEx extends SearchAdapter {

    /**
     * Chooses which history list and which remote endpoint are used; SearchViewEx assigns it right
     * after construction and before the first filter call, since filtering reads it.
     */
    public SearchType searchType;
    /**
     * Used on the filtering thread to build SearchItem rows and to resolve the highlight color.
     */
    public Context context;
    /**
     * The delegate is used to handle filtering from a background thread.
     */
    public FilterEx filter;

    /**
     * Constructs new SearchAdapterEx instance
     */
    public SearchAdapterEx(Context context) {
        super(context);
        this.context = context;
        setTextFont(Fonts.fontLight.getTypeface(context));
    }

    /**
     * Created lazily and then reused, so every filter request goes through the same FilterEx and
     * its shared query field.
     */
    @Override
    public final Filter getFilter() {
        if (filter == null) {
            filter = new FilterEx();
        }
        return filter;
    }

    /**
     * Filters filter auto complete list according to search type and provided query string
     */
    public class FilterEx extends Filter {

        /**
         * query string that should be used for filtering the results
         */
        public String query;

        @Override
        public final FilterResults performFiltering(CharSequence constraint) {

            // Stored in the field so publishResults can compare against the latest request; both
            // sides are lowercased with the default locale, so matching ignores case.
            query = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults filterResults = new FilterResults();

            // All history for the current type is turned into rows with the history icon, whether
            // or not the query is empty.
            List<History> historyList = CacheManagerNL.getInstance().getSearchHistory(searchType);
            List<SearchItem> historyItems = new ArrayList<>();
            for (History history : historyList) {
                SearchItem item = new SearchItem(context);
                item.setTitle(history.getPhrase());
                item.setIcon1Resource(R.drawable.search_ic_history_black_24dp);
                historyItems.add(item);
            }

            // Non-empty query: history rows and remote rows are pooled, then narrowed by a
            // substring match.
            if (!TextUtils.isEmpty(query)) {
                List<SearchItem> searchList = new ArrayList<>();

                final List<SearchItem> suggestions = new ArrayList<>();

                if (!historyItems.isEmpty()) {
                    searchList.addAll(historyItems);
                }

                // Remote lookups start at three characters: "ab" is matched only against history,
                // while "abc" also queries the web API for the current type.
                if (query != null && query.length() > 2) {
                    List<SearchItem> autoCompleteItems = getSuggestions(query.toString());
                    searchList.addAll(autoCompleteItems);
                }

                // Remote rows pass the same test on their plain title text. For the query "his", a
                // history phrase "History of Art" is kept, and a server result without "his" in it
                // is dropped.
                for (SearchItem item : searchList) {
                    if (item.getTitle().toString().toLowerCase(Locale.getDefault()).contains(query)) {
                        suggestions.add(item);
                    }
                }

                // With no matches, count stays 0, which publishResults treats as nothing to show.
                if (suggestions.size() > 0) {
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                }
            } else if (!historyItems.isEmpty()) {
                // Empty query: the whole history is returned with no text filter and no remote
                // lookup; if there is no history either, count stays 0.
                filterResults.values = historyItems;
                filterResults.count = historyItems.size();
            }

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void publishResults(CharSequence constraint, FilterResults results) {
            // Results are applied only when some exist and their constraint still equals the
            // latest query stored by performFiltering; otherwise the current list is left as it
            // is.
            if (results.count > 0 && query.equals(constraint.toString().toLowerCase(Locale.getDefault()))) {
                List<SearchItem> items = new ArrayList<>();
                List<SearchItem> result = (List<SearchItem>) results.values;
                // The visible list is capped at eight rows: for 12 matches, the first 8 are shown,
                // history rows first and then remote ones.
                for (int i = 0, size = results.count >= 8 ? 8 : results.count; i < size; i++) {
                    if (result.get(i) instanceof SearchItem) {
                        items.add((SearchItem) result.get(i));
                    }
                }
                // mResultsList is the base adapter's backing list; replacing it and notifying
                // redraws the rows.
                mResultsList = items;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Called from performFiltering and uses the result of executeList directly. Only BOOK_TITLE
     * and AUTHOR reach the web API; CONTENT, a failed response or missing data each yield an
     * immutable empty list.
     */
    private List<SearchItem> getSuggestions(String query) {
        List<SearchItem> suggestions;
        switch (searchType) {
            case BOOK_TITLE:
                Service service = Service.getInstance();
                DataResult<ResultList<AutoCompleteBookTitle>> courseListResult =
                        service.executeList(service.webApi.autoCompleteBookTitle(query));
                if (courseListResult.success && courseListResult.data != null) {
                    List<AutoCompleteBookTitle> autoCompleteBookTitleList =
                            courseListResult.data.getResultList();
                    suggestions = new ArrayList<>();
                    for (AutoCompleteBookTitle autoCompleteBookTitle : autoCompleteBookTitleList) {
                        SearchItem item = new SearchItem(context);
                        // The server's <em> markers are stripped, and the matched query is
                        // highlighted locally with the light highlight color.
                        item.setTitle(org.valrito.util.TextUtils.highlight(autoCompleteBookTitle.title.replaceAll("<em>", "")
                                .replaceAll("</em>", ""), query, ContextCompat.getColor(context, R.color.highlight_text_color_light)));
                        item.setIcon1Resource(R.drawable.search_ic_search_black_24dp);
                        suggestions.add(item);
                    }
                } else {
                    suggestions = Collections.emptyList();
                }
                break;
            case AUTHOR:
                service = Service.getInstance();
                DataResult<ResultList<AutoCompleteCreator>> creatorListResult =
                        service.executeList(service.webApi.autoCompleteCreator(query));
                if (creatorListResult.success && creatorListResult.data != null) {
                    List<AutoCompleteCreator> autoCompleteCreatorList =
                            creatorListResult.data.getResultList();
                    suggestions = new ArrayList<>();
                    for (AutoCompleteCreator autoCompleteCreator : autoCompleteCreatorList) {
                        SearchItem item = new SearchItem(context);
                        // Same conversion as for book titles, using the creator's fullName.
                        item.setTitle(org.valrito.util.TextUtils.highlight(autoCompleteCreator.fullName.replaceAll("<em>", "")
                                .replaceAll("</em>", ""), query, ContextCompat.getColor(context, R.color.highlight_text_color_light)));
                        item.setIcon1Resource(R.drawable.search_ic_search_black_24dp);
                        suggestions.add(item);
                    }
                } else {
                    suggestions = Collections.emptyList();
                }
                break;
            default:
                suggestions = Collections.emptyList();
        }
        return suggestions;
    }
}
