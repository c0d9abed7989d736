/*
 * Orders search-history entries newest first by comparing their dates in reverse.
 */
package org.valrito.noorlib.app.fragment;

import java.util.Comparator;

import org.valrito.noorlib.app.widget.searchview.History;

public final class SearchHistoryComparator implements Comparator {
    @Override
    public final int compare(final Object lhs, final Object rhs) {
        final History lhsHistory = (SearchHistoryFragment.HistoryTemp) lhs;
        final History rhsHistory = (SearchHistoryFragment.HistoryTemp) rhs;
        final int defaultValue = SearchHistoryFragment.DEFAULT_VALUE;
        // The arguments are swapped in Long.compare to get descending order; equal dates compare
        // as 0.
        return Long.compare(rhsHistory.getDate(), lhsHistory.getDate());
    }
}
