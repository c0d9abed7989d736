/*
 * Runnable that, when run, hands the creator facets of a finished search result to the fragment's
 * listener. The result's data must be a CreatorSearchResult or the cast throws, and the fragment's
 * listener must be set by then.
 */
package app.listeners;

import org.valrito.noorlib.app.fragment.CreatorListFragment;
import org.valrito.noorlib.app.net.DataResult;
import org.valrito.noorlib.app.net.model.CreatorSearchResult;

public final class CreatorListUpdater implements Runnable {

    public final CreatorListFragment fragment;
    public final DataResult result;

    public CreatorListUpdater(CreatorListFragment fragment, DataResult result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public final void run() {
        fragment.listener.onFacetLoaded(((CreatorSearchResult) result.data).getFacetList());
    }
}
