/*
 * Reads one static int field, chosen by mode, into a local variable on each click and returns; it
 * changes no view and no state.
 */
package app.listeners;

import android.view.View;

import org.valrito.noorlib.app.fragment.DownloadFragment;
import org.valrito.noorlib.app.fragment.RecentFragment;
import org.valrito.noorlib.app.fragment.SettingsFragment;

public final class PlaceholderClickListener implements View.OnClickListener {
    public final int mode;

    public PlaceholderClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // Modes 2, 3 and any other value all read SettingsFragment.DEFAULT_INDEX.
        switch (mode) {
            case 0: {
                int i = DownloadFragment.defaultValue;
                return;
            }
            case 1: {
                int i = RecentFragment.DEFAULT_INDEX;
                return;
            }
            case 2: {
                int i = SettingsFragment.DEFAULT_INDEX;
                return;
            }
            case 3: {
                int i = SettingsFragment.DEFAULT_INDEX;
                return;
            }
            default: {
                int i = SettingsFragment.DEFAULT_INDEX;
            }
        }
    }
}
