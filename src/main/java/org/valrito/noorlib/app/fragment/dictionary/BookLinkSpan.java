/*
 * A ClickableSpan for a book title in dictionary results. Tapping it opens that book through
 * PageActivity.openPageWithQuery, using the owning fragment's context at the moment of the click.
 */
package org.valrito.noorlib.app.fragment.dictionary;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.net.inputmodel.EntryItemInputModel;

class BookLinkSpan extends ClickableSpan {
    public final DictionaryFragment fragment;
    public final EntryItemInputModel.BookListItem item;

    public BookLinkSpan(DictionaryFragment dialog, EntryItemInputModel.BookListItem book) {
        this.fragment = dialog;
        this.item = book;
    }

    @Override
    public void onClick(View textView) {
        Context context = fragment.getContext();
        PageActivity.openPageWithQuery(this.item.getBookId(), 1, 0, 0, context, null, false);
    }
}
