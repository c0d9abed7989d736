/*
 * Runs one of four view actions chosen by kind, each taking an int value: reporting a font failure
 * code, setting a SideSheetBehavior state, or loading a page into a book list item. For the two
 * item kinds, value is the adapter position captured when the task was created, and loading
 * happens only if the item still shows that position.
 */
package app.runnables;

import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.listeners.BookPageAdapterListener;

import org.valrito.noorlib.app.fragment.BookPageFragment;

public final class ViewActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * The constructor takes value first and target last, unlike the field order.
     */
    public ViewActionRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((ResourcesCompat.FontCallback) obj).onFontRetrievalFailed(this.value);
                return;
            case 1:
                {
                    SideSheetBehavior behavior = (SideSheetBehavior) obj;
                    int state = this.value;
                    behavior.setState(state);
                    return;
                }
            case 2:
                {
                    BookPageFragment.BookListItemView item = (BookPageFragment.BookListItemView) obj;
                    int position = this.value;
                    // Skip if the view was rebound or the fragment is gone
                    if (item.position == position && ((BookPageAdapterListener) item.interactionListener).fragment.isAdded()) {
                        item.loadPageContent(position);
                    }
                    return;
                }
            default:
                {
                    BookPageFragment.BookListItemViewPDF item = (BookPageFragment.BookListItemViewPDF) obj;
                    int position = this.value;
                    // The PDF item checks only the position, not whether the fragment is still
                    // added.
                    if (item.position == position) {
                        item.loadPageContent(position);
                    }
                    return;
                }
        }
    }
}
