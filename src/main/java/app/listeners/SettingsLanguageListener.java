/*
 * Handles the language radio group in SettingsFragment by mapping the checked button id to a
 * language code: arabic to ar, english to en, persian to fa. When that code differs from the
 * language captured at construction, it stores the code through the app's locale manager, applies
 * it with Lingver, and only then recreates the activity so its views rebuild in the new locale.
 */
package app.listeners;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.yariksoffice.lingver.Lingver;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.fragment.SettingsFragment;

public final class SettingsLanguageListener implements RadioGroup.OnCheckedChangeListener {
    public final SettingsFragment fragment;
    public final String language;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment fragment = this.fragment;
        String language = this.language;
        // Only switch when the chosen language differs from the current one
        if (checkedId != R.id.arabic) {
            if (checkedId != R.id.english) {
                // An id that matches none of the three buttons falls through every branch and
                // changes nothing.
                if (checkedId == R.id.persian && !language.equals("fa")) {
                    NoorlibApp.localeManager.setLanguage(fragment.getActivity(), "fa");
                    Lingver.getInstance().setLocale(fragment.requireActivity(), "fa");
                    fragment.requireActivity().recreate();
                }
            } else if (!language.equals("en")) {
                NoorlibApp.localeManager.setLanguage(fragment.getActivity(), "en");
                Lingver.getInstance().setLocale(fragment.requireActivity(), "en");
                fragment.requireActivity().recreate();
            }
        } else if (!language.equals("ar")) {
            NoorlibApp.localeManager.setLanguage(fragment.getActivity(), "ar");
            Lingver.getInstance().setLocale(fragment.requireActivity(), "ar");
            fragment.requireActivity().recreate();
        }
    }

    public SettingsLanguageListener(SettingsFragment fragment, String language) {
        this.fragment = fragment;
        this.language = language;
    }
}
