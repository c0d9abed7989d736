/*
 * Click handler bound to one list item view and its adapter position, with the action code
 * choosing the view type. Actions 0 and 1 load page content at that position in the text or PDF
 * book page item view. Any other action finds the ContentSearchFragment that hosts the item view
 * and passes its query, the position, its items and its facets to the fragment's listener.
 */
package app.listeners;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import org.valrito.noorlib.app.fragment.BookPageFragment;
import org.valrito.noorlib.app.fragment.ContentSearchFragment;
import org.valrito.noorlib.app.widget.recyclerview.BaseItemView;

public final class ItemClickListener implements View.OnClickListener {

    public final int action;
    public final BaseItemView view;
    /**
     * Fixed when the listener is built; it is not read again from the adapter at click time.
     */
    public final int position;

    public ItemClickListener(BaseItemView view, int position, int action) {
        this.action = action;
        this.view = view;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            // The view is cast to the type the action implies, so action and view must be paired
            // to match.
            case 0:
                ((BookPageFragment.BookListItemView) view).loadPageContent(position);
                return;
            case 1:
                ((BookPageFragment.BookListItemViewPDF) view).loadPageContent(position);
                return;
            default:
                // findFragment walks up from the view to its hosting fragment and throws
                // IllegalStateException when no fragment hosts it.
                ContentSearchFragment fragment = FragmentManager.findFragment((ContentSearchFragment.ContentItemView) view);
                ContentSearchFragment.ContentSearchFragmentListener listener = fragment.listener;
                // With no listener set, the click does nothing.
                if (listener != null) {
                    listener.onSearchRequested(fragment.query, position, fragment.items, fragment.facets);
                }
                return;
        }
    }
}
