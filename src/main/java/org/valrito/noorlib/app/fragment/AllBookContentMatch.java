/*
 * Shows content-search matches one book at a time, stepping forward through a list of
 * search-result books and fetching more results when the end is reached. The arguments written by
 * newInstance are read back in onCreate, so position, books, query and facets must be set before
 * onViewCreated indexes books. Each step swaps a SingleBookContentMatch child into the holder
 * frame and refreshes the title, first author and 1-based number. The next button changes position
 * and appends to books, and the same fragment and views go to the previous-button listener, so
 * both buttons share that state.
 */
package org.valrito.noorlib.app.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yariksoffice.lingver.Lingver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.listeners.ContentMatchPreviousListener;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.cells.LoadingCell;
import org.valrito.noorlib.app.components.LayoutHelper;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.Model;
import org.valrito.noorlib.app.net.model.ContentSearchResult;
import org.valrito.noorlib.app.net.model.request.SearchRequest;
import org.valrito.noorlib.app.text.NBKParser;
import org.valrito.noorlib.service.Service;

public class AllBookContentMatch extends Fragment {

    /**
     * Zero-based index into books of the book on screen; the number shown is position + 1.
     */
    public int position;
    public List<ContentSearchResult.Book> books;
    public String query;
    public List<Model.SelectedFacet> facets;

    /**
     * Counts load requests started by the next button; each task keeps its own number and drops
     * its result once this has moved past it.
     */
    public int requestId = 0;

    /**
     * The bundle keys written here, including "and" for the query, must match the ones read in
     * onCreate.
     */
    public static AllBookContentMatch newInstance(final String query, final int position, final ArrayList books, final List<Model.SelectedFacet> facets) {
        AllBookContentMatch fragment = new AllBookContentMatch();
        Bundle args = new Bundle();
        args.putSerializable("list", books);
        args.putInt("position", position);
        args.putString("and", query);
        args.putSerializable("facets", (Serializable) facets);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        LinearLayout titleLayout = view.findViewById(R.id.item_title_layout);
        TextView title = view.findViewById(R.id.title);
        TextViewEx author = view.findViewById(R.id.item_author);
        TextViewEx bookPosition = view.findViewById(R.id.item_number);
        bookPosition.setText(MainActivity.toPersianDigits(String.valueOf(position + 1)));
        FrameLayout loadingLayout = view.findViewById(R.id.loading);
        // Hidden until the next button has to fetch more results, when it takes the title row's
        // place.
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.addView(new LoadingCell(getContext()), new FrameLayout.LayoutParams(LayoutHelper.getSize(-2), LayoutHelper.getSize(-2), Gravity.CENTER));
        FrameLayout singleBookFragHolder = view.findViewById(R.id.content_match_fragment);
        final FragmentManager fragmentManager = getChildFragmentManager();

        view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            // Set in onPreExecute and cleared in onPostExecute, so taps during a fetch return
            // early instead of starting a second request.
            private boolean loading = false;

            @Override
            public void onClick(final View v) {
                if (loading)
                    return;
                // Moves to the next loaded book if there is one; on the last book it falls through
                // to fetching the following batch of results.
                if (position + 1 < books.size()) {
                    position++;
                    final FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(singleBookFragHolder.getId(), SingleBookContentMatch.newInstance(books.get(position).getBookId(), query), null);
                    transaction.commit();
                    setTitleText(title, books.get(position).getTitle());
                    // A book without creators shows no author.
                    author.setText(books.get(position).getCreatorList().isEmpty() ? null : books.get(position).getCreatorList().get(0).getName());
                    bookPosition.setText(MainActivity.toPersianDigits(String.valueOf(position + 1)));
                } else {
                    titleLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    // Bumped before capturing, so this task's number is the newest and an older
                    // task still running sees a mismatch.
                    requestId += 1;
                    final int requestNumber = requestId;
                    new AsyncTask<Void, Void, Void>() {
                        DataResult<ContentSearchResult> result;

                        @Override
                        protected Void doInBackground(final Void... voids) {
                            // The second argument is ceil(books.size() / 20) + 1: with 20 books
                            // loaded it is (20 + 19) / 20 + 1 = 2, with 25 it is (25 + 19) / 20 +
                            // 1 = 3. The current UI language and the selected facets go with the
                            // query.
                            SearchRequest model = new SearchRequest(query, (books.size() + 19) / 20 + 1, Lingver.getInstance().getLanguage());
                            model.facetKey = facets;
                            Service service = Service.getInstance();
                            result = service.execute(service.webApi.searchContent(model));
                            // a newer request was started meanwhile, so this result is stale
                            if (requestNumber != requestId) {
                                result = null;
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(final Void aVoid) {
                            super.onPostExecute(aVoid);
                            // Cleared before performClick below, otherwise the re-entered onClick
                            // would return at the loading guard.
                            loading = false;
                            titleLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                            // A stale, failed or empty response leaves position on the last book
                            // with the title row shown again.
                            if (result != null && result.success) {
                                List<ContentSearchResult.Book> temp = result.data.getResultList();
                                if (temp.size() != 0) {
                                    int lastIndex = books.size() - 1;
                                    books.addAll(temp);
                                    // Re-runs the click now that books is longer, so position + 1
                                    // is in range and the first newly added book is shown.
                                    v.performClick();
                                }
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            loading = true;
                        }
                    }.execute();
                }

            }
        });

        view.findViewById(R.id.previous).setOnClickListener(new ContentMatchPreviousListener(this, titleLayout, loadingLayout, fragmentManager, singleBookFragHolder, title, author, bookPosition));

        // Initial display of the book at the passed position; books.get throws if position lies
        // outside the list.
        setTitleText(title, books.get(position).getTitle());
        author.setText(books.get(position).getCreatorList().isEmpty() ? null : books.get(position).getCreatorList().get(0).getName());
        bookPosition.setText(MainActivity.toPersianDigits(String.valueOf(position + 1)));
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(singleBookFragHolder.getId(), SingleBookContentMatch.newInstance(books.get(position).getBookId(), query), null);
        transaction.commit();
    }

    /**
     * Titles are run through NBKParser.parse before display, both here for the first book and in
     * the next-button handler.
     */
    public void setTitleText(final TextView textView, final String title) {
        textView.setText(NBKParser.parse(title));
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults and books stays null, so onViewCreated
        // needs the fragment to come from newInstance.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            books = (List<ContentSearchResult.Book>) getArguments().getSerializable("list");
            query = getArguments().getString("and");
            facets = (List<Model.SelectedFacet>) getArguments().getSerializable("facets");
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_search_detail, container, false);
        view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white));
        return view;
    }
}
