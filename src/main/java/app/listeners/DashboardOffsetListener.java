/*
 * Tracks whether the dashboard app bar has scrolled past three quarters of its range. It tells the
 * fragment only when that state flips.
 */
package app.listeners;

import com.google.android.material.appbar.AppBarLayout;

import org.valrito.noorlib.app.fragment.DashboardFragment;

public final class DashboardOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public final DashboardFragment fragment;

    public DashboardOffsetListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The threshold uses integer math. For example, a total range of 200 gives 150, so offset
        // -151 counts as past the threshold and -150 does not.
        boolean expanded = Math.abs(i) > appBarLayout.getTotalScrollRange() * 3 / 4;
        // Comparing with the stored flag skips updateSearchViews on every callback that does not
        // cross the threshold.
        if (expanded != fragment.resumed) {
            fragment.resumed = expanded;
            fragment.updateSearchViews(expanded);
            String.valueOf(appBarLayout.getTotalScrollRange());
            String.valueOf(i);
        }
    }
}
