/*
 * Sends both a retry after a failed load and a request for more rows at the end of a subject list
 * back to that list's presenter, together with the list's search phrase.
 */
package listener;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.valrito.noorlib.app.fragment.subject.SubjectListView;
import org.valrito.noorlib.app.widget.SmartLoadingView;

/**
 * Retry and load-more listener of a subject list. Both ask the list's presenter for the list's
 * current page, which setData has already moved past every full page delivered.
 */
public final class SubjectViewListener implements SmartLoadingView.OnRetryListener, UltimateRecyclerView.OnLoadMoreListener {

    public final SubjectListView listView;

    public SubjectViewListener(SubjectListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onRetry() {
        // Retry and load-more make the identical call, so a retry asks again for whatever page the
        // list holds at that moment.
        listView.presenter.loadData(listView.page, listView.getSearchPhrase());
    }

    @Override
    public final void loadMore() {
        listView.presenter.loadData(listView.page, listView.getSearchPhrase());
    }
}
