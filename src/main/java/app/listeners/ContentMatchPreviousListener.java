/*
 * Steps a multi-book content-match screen back to the previous book. Each click shows the results
 * layout and hides the progress layout. Unless the first book is already shown, it also lowers the
 * owner's shared position by one and puts a single-book match for that book and the owner's query
 * into the match container. The title, first author and one-based counter are then updated. The
 * owner's position and books list are shared state, and this listener changes position directly.
 */
package app.listeners;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.fragment.AllBookContentMatch;
import org.valrito.noorlib.app.fragment.SingleBookContentMatch;
import org.valrito.noorlib.app.net.model.ContentSearchResult;

public final class ContentMatchPreviousListener implements View.OnClickListener {

    /**
     * Supplies position, books and query. Position is read and written here, so every other code
     * that moves it must keep it inside the bounds of books.
     */
    public final AllBookContentMatch owner;
    public final LinearLayout resultsLayout;
    public final FrameLayout progressLayout;
    public final FragmentManager fragmentManager;
    public final FrameLayout matchContainer;
    public final TextView titleView;
    public final TextViewEx authorView;
    public final TextViewEx pageView;

    public ContentMatchPreviousListener(AllBookContentMatch owner,
                                        LinearLayout resultsLayout,
                                        FrameLayout progressLayout,
                                        FragmentManager fragmentManager,
                                        FrameLayout matchContainer,
                                        TextView titleView,
                                        TextViewEx authorView,
                                        TextViewEx pageView) {
        this.owner = owner;
        this.resultsLayout = resultsLayout;
        this.progressLayout = progressLayout;
        this.fragmentManager = fragmentManager;
        this.matchContainer = matchContainer;
        this.titleView = titleView;
        this.authorView = authorView;
        this.pageView = pageView;
    }

    @Override
    public final void onClick(View v) {
        // Visibility is reset on every click, even at the first book where nothing else changes.
        resultsLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        // At index 0 nothing else changes, so position never goes negative.
        if (owner.position > 0) {
            owner.position--;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // replace removes any fragment already in the container, so one single-book match is
            // shown at a time.
            transaction.replace(matchContainer.getId(),
                    SingleBookContentMatch.newInstance(owner.books.get(owner.position).getBookId(), owner.query), null);
            // commit schedules the swap for a later pass on the main thread, while the text views
            // below change at once.
            transaction.commit();
            // The title is set through the owner's helper rather than directly on the view.
            owner.setTitleText(titleView, owner.books.get(owner.position).getTitle());
            // Only the first creator is shown; a book with an empty creator list shows none.
            authorView.setText(owner.books.get(owner.position).getCreatorList().isEmpty() ? null : ((ContentSearchResult.Book.Creator) owner.books.get(owner.position).getCreatorList().get(0)).getName());
            // position is zero-based, so index 2 is displayed as 3.
            pageView.setText(MainActivity.toPersianDigits(String.valueOf(owner.position + 1)));
        }
    }
}
