/*
 * Walks from the dashboard's lib_list_all button to the list of all libraries and then into one
 * library's books. It checks the rows' titles and their order, then taps the third library. That
 * opens an ArcAppBarFragment at android.R.id.content whose content is LibraryBookListFragment. The
 * test checks the toolbar title and the books' ids, then taps a book and reads the PageActivity
 * intent it started. The waits on item counts cover the lists being filled asynchronously.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.valrito.noorlib.app.fragment.subject.SubjectDevelopFragmentTest.row;
import static org.valrito.noorlib.app.fragment.subject.SubjectDevelopFragmentTest.rows;
import static org.valrito.noorlib.app.fragment.subject.SubjectDevelopFragmentTest.shown;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.components.BookListItemView;

public class LibraryListFragmentTest extends AppTestCase {

    @Test
    public void showAllListsTheLibrariesAndALibraryItsBooks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shown(activity) instanceof DashboardFragment);
        activity.findViewById(R.id.lib_list_all).performClick();
        waitFor(() -> shown(activity) instanceof ArcAppBarFragment);
        LibraryListFragment libraries = (LibraryListFragment) ((ArcAppBarFragment) shown(activity)).contentFragment;
        // The server fixture holds exactly three libraries; waiting for the exact count means the
        // title check below sees the full list.
        waitFor(() -> libraries.items.size() == 3);

        // Each row shows its own library.
        List<String> titles = new ArrayList<>();
        // rows yields the view holders in their on-screen order, so comparing to a fixed List
        // checks both the content and the order.
        for (LibraryListFragment.LibraryViewHolder row : rows(libraries.getView(), LibraryListFragment.LibraryViewHolder.class)) {
            titles.add(row.itemImage.getText().toString());
        }
        assertEquals(List.of("کتابخانه مرکزی", "کتابخانه علوم قرآنی", "کتابخانه ادبیات"), titles);

        // The library row is found by the text in its R.id.lib_item_image view and opened with a
        // click on its itemRoot.
        row(libraries.getView(), LibraryListFragment.LibraryViewHolder.class, R.id.lib_item_image, "کتابخانه ادبیات")
                .itemRoot.performClick();
        // The library's book list replaces the whole activity content rather than the nav host, so
        // it is looked up at android.R.id.content.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ArcAppBarFragment);
        ArcAppBarFragment arc = (ArcAppBarFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        LibraryBookListFragment books = (LibraryBookListFragment) arc.contentFragment;
        assertEquals("کتابخانه ادبیات", arc.toolbar.getTitle().toString());
        // The third library holds two books, listed as 102 then 104.
        waitFor(() -> books.items.size() == 2);
        assertEquals(102, books.items.get(0).getBookId());
        assertEquals(104, books.items.get(1).getBookId());

        // A tap on a book opens it in the reader.
        BookListItemView book = row(books.getView(), BookListItemView.class, R.id.book_title, "دیوان نسیم");
        // The row whose title is the one below must be book 104, because the tap has to start the
        // reader with bid 104.
        book.searchCellRoot.performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(104, reader.getIntExtra("bid", 0));
    }
}
