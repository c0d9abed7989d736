/*
 * Turns a tap on a book row into opening that book. The row's item is read back from the view tag
 * at click time, so a recycled holder opens the book it shows now.
 */
package listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.net.VisitedBook;
import org.valrito.noorlib.app.net.model.BookBigDetails;

/**
 * Opens the book stored under tag_item of the holder's view, at the page last read in it. Kind 0
 * holds a VisitedBook (the last visited row), any other kind a BookBigDetails (the new books row).
 */
public final class ViewHolderClickListener implements View.OnClickListener {

    public final RecyclerView.ViewHolder holder;
    public final int kind;

    public ViewHolderClickListener(RecyclerView.ViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        // The tag is read on every click rather than captured, so the binder must have set it. The
        // cast throws if the tag's type does not fit kind.
        Object item = holder.itemView.getTag(R.id.tag_item);
        int bookId;
        switch (kind) {
            case 0:
                bookId = ((VisitedBook) item).getLastPageVisitedInfo().getBookId();
                break;
            default:
                bookId = ((BookBigDetails) item).getBookId();
                break;
        }
        PageActivity.openPage(holder.itemView.getContext(), bookId, 1, 0, 0, true);
    }
}
