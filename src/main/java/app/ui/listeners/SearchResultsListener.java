/*
 * Receives subject and content search requests and shows their results on top of a PageActivity.
 * Each request builds an ArcAppBarFragment with the page header turned off. The fragment is filled
 * with an AllBookContentMatch result titled with the search hint string and added to the page root
 * in a back-stack transaction, so pressing back removes the results.
 */
package app.ui.listeners;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.BaseActivity;
import org.valrito.noorlib.app.activity.PageActivity;
import org.valrito.noorlib.app.fragment.AllBookContentMatch;
import org.valrito.noorlib.app.fragment.ArcAppBarFragment;
import org.valrito.noorlib.app.fragment.ContentSearchFragment;
import org.valrito.noorlib.app.fragment.SubjectsFragment;

public final class SearchResultsListener implements SubjectsFragment.SubjectsInteractionListener, ContentSearchFragment.ContentSearchFragmentListener {
    public final BaseActivity activity;

    /**
     * The constructor accepts any BaseActivity, but onSearchRequested casts it to PageActivity, so
     * only a PageActivity works here.
     */
    public SearchResultsListener(BaseActivity pageActivity) {
        this.activity = pageActivity;
    }


    @Override
    public void onSearchRequested(String query, int index, ArrayList arrayList, List list) {
        PageActivity pageActivity = (PageActivity) this.activity;
        int defaultCode = PageActivity.ZERO;

        pageActivity.getClass();
        ArcAppBarFragment fragment = ArcAppBarFragment.newInstance();
        fragment.showPageHeader = false;
        fragment.setContent(AllBookContentMatch.newInstance(query, index, arrayList, list), pageActivity.getString(R.string.search_hint));
        FragmentTransaction transaction = pageActivity.getSupportFragmentManager().beginTransaction();
        // The fragment is placed in page_activity_root with the tag "searchText", and the same
        // name is passed to addToBackStack().
        transaction.add(R.id.page_activity_root, fragment, "searchText");
        transaction.addToBackStack("searchText");
        // commit() schedules the transaction rather than running it at once. Because add() is
        // used, each request stacks a new fragment under the same tag instead of replacing the
        // earlier one.
        transaction.commit();
    }
}
