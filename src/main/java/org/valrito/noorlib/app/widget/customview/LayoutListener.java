/*
 * Holds a LinearLayout and implements both list adapters' listener interfaces, which declare no
 * methods, so one object serves either view.
 */
package org.valrito.noorlib.app.widget.customview;

import android.widget.LinearLayout;

public final class LayoutListener implements
        LastVisitedView.LastVisitedRecyclerAdapter.LastVisitedListener,
        NewBookListView.NewBookRecyclerAdapter.NewBookListener {

    private final LinearLayout layout;

    public LayoutListener(LinearLayout layout) {
        this.layout = layout;
    }

}
