/*
 * Shows the subject index in SubjectsFragment, placed directly into MainActivity's container.
 * Tapping a subject row inserts its children into the fragment's wrappers list right after it, and
 * tapping it again removes them. Tapping the title text instead opens an ArcAppBarFragment that
 * holds the books of that subject.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.valrito.noorlib.app.fragment.subject.SubjectDevelopFragmentTest.row;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.cells.SubjectIndexCell;
import org.valrito.noorlib.app.net.SubjectWrapper;

public class SubjectsFragmentTest extends AppTestCase {

    /**
     * The order of wrappers is the order rows are shown, so the titles also show where expanded
     * children were inserted.
     */
    private static List<String> titles(SubjectsFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (SubjectWrapper wrapper : fragment.wrappers) {
            titles.add(wrapper.subjectItem.nodeTitle);
        }
        return titles;
    }

    @Test
    public void levelTwoSubjectsExpandInPlaceAndATitleOpensItsBooks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SubjectsFragment fragment = new SubjectsFragment();
        activity.replaceFragment(fragment);
        waitFor(() -> fragment.wrappers.size() > 0);
        assertEquals(List.of("دین و اخلاق", "تاریخ", "ادبیات"), titles(fragment));

        // A click on the whole row toggles its children; the second click collapses them back to
        // the three roots.
        row(fragment.getView(), SubjectIndexCell.class, R.id.title, "تاریخ").performClick();
        assertEquals(List.of("دین و اخلاق", "تاریخ", "تاریخ فرهنگ", "تاریخ علم", "ادبیات"), titles(fragment));
        row(fragment.getView(), SubjectIndexCell.class, R.id.title, "تاریخ").performClick();
        assertEquals(List.of("دین و اخلاق", "تاریخ", "ادبیات"), titles(fragment));

        // Only the title view opens the books; a click elsewhere on the row would expand it.
        row(fragment.getView(), SubjectIndexCell.class, R.id.title, "ادبیات").titleView.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ArcAppBarFragment);
        BooksOfOneSubjectFragment books = (BooksOfOneSubjectFragment)
                ((ArcAppBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).contentFragment;
        waitFor(() -> books.items.size() > 0);
        // That subject has exactly one book, 104.
        assertEquals(104, books.items.get(0).getBookId());
        assertEquals(1, books.items.size());
    }
}
