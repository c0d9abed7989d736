/*
 * Shows the paged matches of a search text inside one book as a lazily loaded list. newInstance
 * stores the book id and text as arguments, onCreate copies them into bookId and searchText, and
 * loadPage uses both to request each page of 20 results from the web API and wrap them in a
 * DataResult. Non-empty pages are also handed to the Searcher singleton together with the total
 * count. Each ViewHolder row shows a match's snippet text and its volume, section and page path,
 * and carries an ItemClickListener holding its book.
 */
package org.valrito.noorlib.app.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.yariksoffice.lingver.Lingver;

import java.util.List;
import java.util.Objects;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.Searcher;
import org.valrito.noorlib.app.net.model.BookContentSearchResult;
import org.valrito.noorlib.app.net.model.request.BookContentSearchRequest;
import org.valrito.noorlib.app.text.NBKParser;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;
import org.valrito.noorlib.app.widget.recyclerview.DividerItemDecorationEx;
import org.valrito.noorlib.app.widget.recyclerview.ItemViewFactory;
import org.valrito.noorlib.app.widget.recyclerview.SmartFragmentRecyclerView;
import org.valrito.noorlib.service.Service;

public class SingleBookContentMatch  extends SmartFragmentRecyclerView<BookContentSearchResult.Book> {
    private static final String ARG_BOOK_ID = "bookId";
    private static final String ARG_SEARCH_TEXT = "and";
    public static final int DEFAULT_INDEX = 0;

    public int bookId;
    public String searchText;

    public SearchItemSelectedListener itemSelectedListener;

    public interface SearchItemSelectedListener {
        void onItemSelected(BookContentSearchResult.Book book);
    }

    /*
     * Returns a new instance of this fragment for the given book and search text.
     */
    public static SingleBookContentMatch newInstance(int bookId, String searchedText) {
        Bundle args = new Bundle();
        args.putInt(ARG_BOOK_ID, bookId);
        args.putString(ARG_SEARCH_TEXT, searchedText);
        SingleBookContentMatch fragment = new SingleBookContentMatch();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public DataResult<List<BookContentSearchResult.Book>> loadPage(int page) {
        String lang = Lingver.getInstance().getLanguage();
        BookContentSearchRequest searchRequest = new BookContentSearchRequest(bookId, page, 20, lang, searchText);
        Service service = Service.getInstance();
        DataResult<BookContentSearchResult> searchResponse = service.execute(service.webApi.searchBookContent(searchRequest));
        DataResult<List<BookContentSearchResult.Book>> dataResult = new DataResult<>();
        if (searchResponse.data != null && searchResponse.data.getResultList() != null) {
            // Only a non-empty page calls Searcher.updateResults, so an empty page triggers no
            // Searcher call.
            if (!searchResponse.data.getResultList().isEmpty()) {
                Searcher.getInstance().updateResults(searchResponse.data.getResultListTotalCount(), bookId, searchText, searchResponse.data.getResultList());
            }

            dataResult.success = true;
            dataResult.data = searchResponse.data.getResultList();
        } else {
            dataResult.success = false;
        }

        return dataResult;
    }

    @Override
    public DisplayingMod getDisplayingMode() {
        return DisplayingMod.LAZY;
    }

    @Override
    public ItemViewFactory createItemViewFactory() {
        return new FragmentItemViewFactory(16, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments bookId stays 0 and searchText stays null, so instances need to come
        // from newInstance.
        if (getArguments() != null) {
            bookId = getArguments().getInt(ARG_BOOK_ID);
            searchText = getArguments().getString(ARG_SEARCH_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // recyclerView and loadingView are used only after super.onCreateView has built the view.
        // loadingView may still be null, hence the check below.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        DividerItemDecorationEx itemDecorator = new DividerItemDecorationEx(requireActivity());
        Drawable d = ContextCompat.getDrawable(requireContext(), R.drawable.horizontal_divider_dark);
        // A missing divider drawable throws NullPointerException here rather than later inside the
        // decorator.
        Objects.requireNonNull(d);
        itemDecorator.setDivider(d);
        recyclerView.mRecyclerView.addItemDecoration(itemDecorator);

        if (loadingView != null)
            loadingView.setBackgroundResource(R.color.white);

        return v;
    }

    @Override
    public void initRecyclerView() {

    }

    /**
     * Row for one match, using the content_search_path_item layout. owner keeps the enclosing
     * fragment reachable from the row.
     */
    public class ViewHolder extends BaseItemView<BookContentSearchResult.Book> {

        public TextViewEx textView;
        public TextViewEx pathView;
        public LinearLayout rootView;
        public final SingleBookContentMatch owner = SingleBookContentMatch.this;

        public ViewHolder(Context context) {
            super(context);
            textView = findViewById(R.id.item_text);
            pathView = findViewById(R.id.item_path);
            rootView = findViewById(R.id.item_root);
        }

        @Override
        public void bind(int i, BookContentSearchResult.Book o) {
            BookContentSearchResult.Book book = (BookContentSearchResult.Book) o;

            // Text and path are set from the snippet, and cleared without one. The click listener
            // is set for every book.
            if (book.getSnippet() != null) {
                textView.setText(NBKParser.parse(book.getSnippet().getText()));
                // Path example: volume 2, section "Intro" and page 15 give "<volume> 2 > Intro >
                // <page> 15". The two labels come from string resources.
                pathView.setText(getString(R.string.volume) + " " + book.getSnippet().getVolumeNumber() + " > " + book.getSnippet().getSectionTitle() + " > " + getString(R.string.page) + " " + book.getSnippet().getPageNumber());
            } else {
                textView.setText(null);
                pathView.setText(null);
            }

            // A fresh listener with selector 2 and this row's book replaces the previous one on
            // each rebind, so a recycled row never keeps another book's listener.
            rootView.setOnClickListener(new ItemClickListener(this, 2, book));

        }

        @Override
        public int getLayoutId() {
            return R.layout.content_search_path_item;
        }

    }
}
