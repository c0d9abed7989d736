package org.valrito.noorlib.app.activity;

import androidx.fragment.app.FragmentTransaction;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.fragment.BookPageFragment;
import org.valrito.noorlib.app.fragment.SingleBookContentMatch;
import org.valrito.noorlib.app.net.model.BookContentSearchResult;

public final class BookSearchItemSelectedListener implements SingleBookContentMatch.SearchItemSelectedListener {
	public final PageActivity$2 owner;

	public final String query;

	public BookSearchItemSelectedListener(PageActivity$2 owner, String query) {
		this.owner = owner;
		this.query = query;
	}

	@Override
	public void onItemSelected(BookContentSearchResult.Book book) {
		PageActivity$2 listener = this.owner;
		String queryText = this.query;
		listener.pageActivity.q().U("page", 1);
		listener.pageActivity.q().U("search", 1);
		BookPageFragment fragmentPage = BookPageFragment.newInstance(listener.pageActivity.bookId, book.getSnippet().getSectionId(),
				book.getSnippet().getPageNumber(), book.getSnippet().getVolumeNumber(), queryText);
		fragmentPage.pageInteraction = listener.pageActivity;
        fragmentPage.setBookMetaData(listener.pageActivity.bookMeta);
        listener.pageActivity.q().U("page", 1);

		FragmentTransaction tran = listener.pageActivity.q().d();
		tran.m(R.id.pl, fragmentPage, null);
		tran.c("page");
		tran.f();
	}
}
