package org.valrito.noorlib.app.activity;

import androidx.fragment.app.FragmentTransaction;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.fragment.BookPageFragment;
import org.valrito.noorlib.app.fragment.SingleBookContentMatch;
import org.valrito.noorlib.app.net.model.BookContentSearchResult;

public final class BookSearchItemSelectedListener implements SingleBookContentMatch.SearchItemSelectedListener {
	public final PageActivity owner;

	public final String query;

	public BookSearchItemSelectedListener(PageActivity owner, String query) {
		this.owner = owner;
		this.query = query;
	}

	@Override
	public void onItemSelected(BookContentSearchResult.Book book) {
		PageActivity listener = this.owner;
		String queryText = this.query;
		listener.getSupportFragmentManager().popBackStack("page", 1);
		listener.getSupportFragmentManager().popBackStack("search", 1);
		BookPageFragment fragmentPage = BookPageFragment.newInstance(listener.bookId, book.getSnippet().getVolumeNumber(),
				book.getSnippet().getSectionNumber(), book.getSnippet().getPageNumber(), queryText);
		fragmentPage.interaction = listener;
		listener.bookPageFragment = fragmentPage;
        fragmentPage.setBookMetaData(listener.bookMeta);
        listener.getSupportFragmentManager().popBackStack("page", 1);

		FragmentTransaction tran = listener.getSupportFragmentManager().beginTransaction();
		tran.replace(R.id.pl, fragmentPage, null);
		tran.addToBackStack("page");
		tran.commitAllowingStateLoss();
	}
}
