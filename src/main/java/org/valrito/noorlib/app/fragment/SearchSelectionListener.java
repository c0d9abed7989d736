package org.valrito.noorlib.app.fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.components.dialog.FacetDialog;
import org.valrito.noorlib.app.net.model.BookContentSearchResult;

/**
 * The types of first and second depend on the callback. For facet selection they are an
 * AuthorFragment and a CreatorListFragment. For item selection they are a
 * BookPageFragment and the search text as a CharSequence.
 */
public final class SearchSelectionListener implements SingleBookContentMatch.SearchItemSelectedListener,
        FacetDialog.FacetSelectedListener {

    public final Object first, second;

    public SearchSelectionListener(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onFacetsSelected(ArrayList facets) {
        AuthorFragment authorFragment = (AuthorFragment) first;
        CreatorListFragment creatorListFragment = (CreatorListFragment) second;
        authorFragment.selectedFacets = facets;
        // A new list built from the current query and chosen facets replaces whatever is in
        // search_pl and reports to the author screen. The old list only gets its background updated.
        CreatorListFragment newFragment = CreatorListFragment.newInstance(authorFragment.searchView.getQuery().toString(), facets);
        newFragment.listener = authorFragment;
        if (creatorListFragment.getView() != null)
            creatorListFragment.getView().setBackgroundResource(android.R.color.transparent);
        FragmentManager fm = authorFragment.getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.search_pl, newFragment, "");
        ft.commit();
        // Focus is cleared so the keyboard does not stay up over the new results.
        if (authorFragment.searchView != null)
            authorFragment.searchView.clearFocus();
    }

    @Override
    public final void onItemSelected(BookContentSearchResult.Book item) {
        BookPageFragment pageFragment = (BookPageFragment) first;
        String searchTxt = ((CharSequence) second).toString();
        pageFragment.getActivity().getSupportFragmentManager().popBackStack("page", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        pageFragment.getActivity().getSupportFragmentManager().popBackStack("search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        int sectionNumber = item.getSnippet().getSectionNumber();
        int sectionPage = item.getSnippet().getPageNumber();
        // The new page opens at the snippet's section, section page and position, and carries the
        // search text.
        BookPageFragment bookPageFragment = BookPageFragment.newInstance(pageFragment.bookId, item.getSnippet().getVolumeNumber(), sectionNumber, sectionPage, searchTxt);
        // Passes along the metadata the current page already holds.
        bookPageFragment.setBookMetaData(pageFragment.bookMetaData);
        ((PageActivity) pageFragment.getActivity()).bookPageFragment = bookPageFragment;
        pageFragment.getActivity().getSupportFragmentManager().popBackStack("page", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = pageFragment.getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.pl, bookPageFragment, null);
        ft.addToBackStack("page");
        ft.commitAllowingStateLoss();
    }

}
