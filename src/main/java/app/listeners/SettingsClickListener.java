/*
 * Handles clicks on the settings screen with six actions picked by mode. Mode 0 shows release
 * notes through the about destination, and mode 1 runs an update check. Modes 2, 4 and any other
 * value open AboutUsActivity with type about, privacy or rules. Mode 3 asks for confirmation, with
 * a ClearCacheClickListener attached to the confirm button.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import org.valrito.applicationupdate.ApplicationUpdate;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.AboutUsActivity;
import org.valrito.noorlib.app.fragment.SettingsFragment;
import org.valrito.noorlib.app.fragment.SettingsFragmentDirections.AboutFragmentDestination;
import org.valrito.noorlib.util.DialogUtils;
import org.valrito.noorlib.util.ThemeHelper;

public final class SettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final SettingsFragment fragment;

    public SettingsClickListener(SettingsFragment fragment, int id) {
        this.mode = id;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                Fragment fragment = this.fragment;
                NavController controller = Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment);
                String title = fragment.getString(R.string.pref_title_recent_changes);
                // The file is chosen at click time, so a theme change made after the settings
                // screen opened still picks the matching page.
                String fileName = ThemeHelper.isDarkTheme() ? "release_note_dark.html" : "release_note.html";
                controller.navigate(new AboutFragmentDestination(title, fileName));
                return;
            }
            case 1: {
                Fragment fragment = this.fragment;
                fragment.getClass();
                ApplicationUpdate.getInstance().checkForUpdate(fragment.getActivity(), true);
                return;
            }
            case 2: {
                Fragment fragment = this.fragment;
                fragment.getClass();
                // Modes 2, 4 and the default branch differ only in the type extra passed to
                // AboutUsActivity.
                Intent intent = new Intent(fragment.requireActivity(), AboutUsActivity.class);
                intent.putExtra("type", "about");
                fragment.startActivity(intent);
                return;
            }
            case 3: {
                Fragment fragment = this.fragment;
                // ClearCacheClickListener is built with no arguments, so it gets no reference to
                // this fragment.
                DialogUtils.showConfirmDialog(fragment.getContext(), R.string.sure_to_clear_history, R.string.ok, R.string.cancel, new ClearCacheClickListener());
                return;
            }
            case 4: {
                Fragment fragment = this.fragment;
                fragment.getClass();
                Intent intent = new Intent(fragment.requireActivity(), AboutUsActivity.class);
                intent.putExtra("type", "privacy");
                fragment.startActivity(intent);
                return;
            }
            default: {
                Fragment fragment = this.fragment;
                fragment.getClass();
                Intent intent = new Intent(fragment.requireActivity(), AboutUsActivity.class);
                intent.putExtra("type", "rules");
                fragment.startActivity(intent);
            }
        }
    }
}
