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
    public final void l0(Bundle savedInstanceState) {
        super.l0(savedInstanceState);
        // This must stay paired with the unregister in o0, since EventBus keeps a reference to
        // every registered subscriber.
        EventBus.b().j(this);
    }

    @Override
    public final View n0(LayoutInflater inflater,
                         ViewGroup container,
                         Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history, container, false);
        root.findViewById(R.id.search_history).
                setOnClickListener(new HistoryNavClickListener(this, 0));

        lastVisitedView = root.findViewById(R.id.last_visited);
        lastVisitedView.loadRecentBooks();

        lastVisitedView.moreView.setOnClickListener(new HistoryNavClickListener(this, 1));

        root.findViewById(R.id.download_history).
                setOnClickListener(new HistoryNavClickListener(this, 2));

        return root;
    }

    @Override
    public final void o0() {
        EventBus.b().l(this);
        super.o0();
    }

    /**
     * Both handlers are named historyChanged. EventBus tells them apart by their event parameter
     * type, and runs them on the main thread because they touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void historyChanged(CacheManagerNL.localHistoryChanged event) {
        //show progressbar
        if (e0()) {
            if (lastVisitedView != null)
                lastVisitedView.progressBar.setVisibility(View.VISIBLE);
        }
        // The update starts whatever e0() returns. Only the progress bar depends on it.
        CacheManagerNL.getInstance().startHistoryUpdate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void historyChanged(CacheManagerNL.LocalHistoryUpdateFinished event) {
        if (e0()) {
            if (lastVisitedView == null) return;
            // A failed update leaves the shown books as they were.
            if (event.success) lastVisitedView.loadRecentBooks();
        }
    }
}
