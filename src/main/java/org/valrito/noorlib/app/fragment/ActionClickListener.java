/*
 * Runs one of two click actions, chosen by the action code given at construction, with three
 * untyped slots whose meaning depends on that code. Action 0 reads the slots as an OCR similarity
 * view holder, result and snippet, and opens the snippet's page. Any other code reads them as a
 * recent-items fragment, its list and a dialog view, and asks for confirmation before clearing
 * history.
 */
package org.valrito.noorlib.app.fragment;

import android.view.View;

import java.util.List;

import app.listeners.ClearHistoryDialogListener;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.net.OcrSimilarity;
import org.valrito.noorlib.util.DialogUtils;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * 0 opens a page; any other value shows the clear-history confirmation.
     */
    public final int action;
    /**
     * Untyped, and cast in onClick according to action, so an object that does not fit the code
     * throws ClassCastException on the click, not at construction.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public ActionClickListener(final int action, final Object first, final Object second, final Object third) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            default:
                final RecentFragment fragment = (RecentFragment) this.first;
                final List items = (List) this.second;
                final View dialogView = (View) this.third;
                final int defaultIndex = RecentFragment.DEFAULT_INDEX;
                // Nothing is cleared on this line; the fragment, list and view go into a
                // ClearHistoryDialogListener that is passed to the confirmation dialog.
                DialogUtils.showConfirmDialog(fragment.getContext(), R.string.sure_clear_history, R.string.ok, R.string.cancel, new ClearHistoryDialogListener(fragment, items, dialogView));
                return;
            case 0:
                final OcrSimilarityFragment.ViewHolder viewHolder = (OcrSimilarityFragment.ViewHolder) this.first;
                final OcrSimilarity similarity = (OcrSimilarity) this.second;
                final OcrSimilarity.Snippet snippet = (OcrSimilarity.Snippet) this.third;
                // The book id arrives as a string and is parsed, so a non-numeric id throws
                // NumberFormatException. The volume argument is fixed at 1, and the snippet
                // supplies the section and page.
                PageActivity.openPage(viewHolder.getContext(), Integer.parseInt(similarity.getBookId()), 1, snippet.getSection(), snippet.getPage(), false);
                return;
        }
    }
}
