package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;

/** The author tab: a search lists the matching creators, a tap on one lists that creator's books. */
public class AuthorFragmentTest extends AppTestCase {

    @Test
    public void anAuthorSearchListsCreatorsAndATapListsTheCreatorsBooks() {
        MainActivity activity = DashboardSearchTest.startMain();
        activity.bottomNavigation.setSelectedItemId(R.id.bottom_nav_author);
        waitFor(() -> DashboardSearchTest.navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment() instanceof AuthorFragment);
        AuthorFragment author = (AuthorFragment) DashboardSearchTest.navHost(activity).getChildFragmentManager().getPrimaryNavigationFragment();
        waitFor(() -> author.searchView != null);

        EditText box = author.searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        box.setText("محمد");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shown(author) instanceof CreatorListFragment && "محمد".equals(((CreatorListFragment) shown(author)).query)
                && ((CreatorListFragment) shown(author)).items.size() > 0);
        CreatorListFragment creators = (CreatorListFragment) shown(author);
        assertEquals(2, creators.items.size());
        assertEquals("عبدالله بن محمد", ((TextView) DashboardSearchTest.row(creators.recyclerView.mRecyclerView, 0)
                .findViewById(R.id.full_name)).getText().toString());

        DashboardSearchTest.row(creators.recyclerView.mRecyclerView, 0).findViewById(R.id.creator_item_root).performClick();
        waitFor(() -> shown(author) instanceof CreatorBookListFragment && ((CreatorBookListFragment) shown(author)).items.size() > 0);
        CreatorBookListFragment books = (CreatorBookListFragment) shown(author);
        assertEquals(3, books.authorId);
        assertEquals(1, books.items.size());
        assertEquals("الأربعون في فضل القلم", books.items.get(0).getTitle());
    }

    private static Fragment shown(AuthorFragment author) {
        return author.getChildFragmentManager().findFragmentById(R.id.search_pl);
    }
}
