/*
 * A history screen with three entry points wired to HistoryNavClickListener: search history (code
 * 0), all visited books (code 1) and download history (code 2). It also embeds a LastVisitedView
 * of recent books, loaded each time the view is created. The fragment listens on the default
 * EventBus from onCreate to onDestroy. When CacheManagerNL posts localHistoryChanged, it shows a
 * progress bar and starts a history update. When LocalHistoryUpdateFinished arrives with success,
 * it reloads the recent books.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.listeners.HistoryNavClickListener;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.widget.customview.LastVisitedView;
import org.valrito.noorlib.service.CacheManagerNL;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryFragment extends Fragment {
    public static final int initialValue = 0;
    public LastVisitedView lastVisitedView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must stay paired with the unregister in onDestroy, since EventBus keeps a reference to
        // every registered subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
                         ViewGroup container,
                         Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_history, container, false);
        root.findViewById(R.id.search_history).
                setOnClickListener(new HistoryNavClickListener(this, 0));

        lastVisitedView = root.findViewById(R.id.last_visited);
        lastVisitedView.loadRecentBooks();

        // The visited_all button is found inside lastVisitedView, not in the fragment's root.
        lastVisitedView.findViewById(R.id.visited_all).setOnClickListener(new HistoryNavClickListener(this, 1));

        root.findViewById(R.id.download_history).
                setOnClickListener(new HistoryNavClickListener(this, 2));

        return root;
    }

    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Both handlers share the name historyChanged; EventBus picks one by the event's type, and
     * both run on the main thread because they touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void historyChanged(CacheManagerNL.localHistoryChanged event) {
        //show progressbar
        if (isAdded()) {
            if (lastVisitedView != null)
                lastVisitedView.findViewById(R.id.recent_progress).setVisibility(View.VISIBLE);
        }
        // The update starts whatever isAdded() returns. Only the progress bar depends on it.
        CacheManagerNL.getInstance().startHistoryUpdate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void historyChanged(CacheManagerNL.LocalHistoryUpdateFinished event) {
        // Events that come while the fragment is detached, or before its view exists, are ignored.
        // A failed update leaves the shown list as it was.
        if (isAdded()) {
            if (lastVisitedView == null) return;
            if (event.success) lastVisitedView.loadRecentBooks();
        }
    }
}
