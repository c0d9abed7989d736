/*
 * Reacts to picking a content search hit inside one book by showing a new BookPageFragment at the
 * hit's volume, section and page, with the query passed along. It first pops the "page" and
 * "search" back-stack entries. It also wires the new fragment into PageActivity as its interaction
 * callback and as its current page fragment.
 */
package org.valrito.noorlib.app.activity;

import androidx.fragment.app.FragmentManager;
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
		// POP_BACK_STACK_INCLUSIVE removes the named entry and everything above it. These pops are
		// queued and run before the transaction committed below.
		owner.getSupportFragmentManager().popBackStack("page", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		owner.getSupportFragmentManager().popBackStack("search", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		BookPageFragment fragmentPage = BookPageFragment.newInstance(owner.bookId, book.getSnippet().getVolumeNumber(),
				book.getSnippet().getSectionNumber(), book.getSnippet().getPageNumber(), query);
		fragmentPage.interaction = owner;
		owner.bookPageFragment = fragmentPage;
        fragmentPage.setBookMetaData(owner.bookMeta);
        // This pop is also queued ahead of the commit, so it still runs before the replace.
        owner.getSupportFragmentManager().popBackStack("page", FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentTransaction tran = owner.getSupportFragmentManager().beginTransaction();
		tran.replace(R.id.pl, fragmentPage, null);
		tran.addToBackStack("page");
		// Allowing state loss lets the swap happen even after the activity has saved its state. If
		// that state is later restored, this transaction is not part of it.
		tran.commitAllowingStateLoss();
	}
}
