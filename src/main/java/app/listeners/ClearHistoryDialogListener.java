/*
 * Clears the stored recent-page history and refreshes the recent list on screen when the dialog's
 * positive button is pressed. It blanks the history preference string, empties the list it was
 * given, tells the fragment's scrollAdapter to redraw, and then sets the empty-state, clear-all
 * and indicator views. Any other button does nothing.
 */
package app.listeners;

import android.content.DialogInterface;
import android.view.View;

import java.util.List;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.fragment.RecentFragment;
import org.valrito.noorlib.service.CacheManagerNL;

public final class ClearHistoryDialogListener implements DialogInterface.OnClickListener {
    public final RecentFragment fragment;
    public final List items;
    public final View view;

    public ClearHistoryDialogListener(RecentFragment fragment, List recentIndexes, View rootView) {
        this.fragment = fragment;
        this.items = recentIndexes;
        this.view = rootView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RecentFragment recentFragment = fragment;
        List pages = items;
        View root = view;
        recentFragment.getClass();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            CacheManagerNL.getInstance().prefs.edit().putString("local_page_history", "").apply();
            // The list is emptied after the preference is written. From here on isEmpty() is
            // always true, so the three views below always take their empty-state values.
            pages.clear();
            recentFragment.scrollAdapter.notifyDataSetChanged();
            // After the clear, recent_is_empty becomes VISIBLE, and clear_all_recent and indicator
            // become INVISIBLE rather than GONE, so they still keep their layout space.
            root.findViewById(R.id.recent_is_empty).setVisibility(pages.isEmpty() ? View.VISIBLE : View.GONE);
            root.findViewById(R.id.clear_all_recent).setVisibility(pages.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            root.findViewById(R.id.indicator).setVisibility(pages.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
