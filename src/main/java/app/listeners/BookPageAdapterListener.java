/*
 * Joins a book page fragment to list item-view creation and to search-result navigation. The
 * action code picks which item view the factory builds. refreshSearchResult turns the search
 * arrows back on and shows "current of total" from the shared Searcher. It then moves the fragment
 * to the volume, section and page of the selected hit.
 */
package app.listeners;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.fragment.BookPageFragment;
import org.valrito.noorlib.app.net.Searcher;
import org.valrito.noorlib.app.net.model.BookContentSearchResult;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;

public final class BookPageAdapterListener implements BookPageFragment.TextInteractionListener,
        ItemViewFactory, Searcher.SearcherLoadMoreListener {

    /**
     * Only 1 builds the text item view; every other value builds the PDF item view.
     */
    public final int action;
    public final BookPageFragment fragment;

    public BookPageAdapterListener(BookPageFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final BaseItemView createItemView() {
        switch (action){
            case 1:
                // The text view also gets the fragment's item view factory; the PDF view is built
                // from the context alone.
                return fragment.new BookListItemView(fragment.getContext(), fragment.itemViewFactory);
            default:
                return fragment.new BookListItemViewPDF(fragment.getContext());
        }
    }

    public final void refreshSearchResult() {
        fragment.searchNextButton.setEnabled(true);
        fragment.searchPrevButton.setEnabled(true);

        // The formatted numbers are turned into Persian digits before they are shown.
        fragment.searchResultNumberText.setText(MainActivity.toPersianDigits(
                fragment.getString(R.string.search_result_number_ph, fragment.searchResultIndex, Searcher.getInstance().total)));

        // searchResultIndex is one-based, so index 3 reads element 2 of the loaded results. It
        // must lie between 1 and the number of loaded results, or the list lookup throws.
        BookContentSearchResult.Book click = Searcher.getInstance().results.get(fragment.searchResultIndex - 1);
        fragment.goToPage(click.getSnippet().getVolumeNumber(), click.getSnippet().getSectionNumber(), click.getSnippet().getPageNumber());
    }
}
