/*
 * Applies the theme picked in the settings radio group. When theme_dark or theme_light is checked
 * and the cached theme differs, it asks the hosting BaseActivity to change to Night or Day. Any
 * other checked id, or a pick that matches the current theme, does nothing.
 */
package app.listeners;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.BaseActivity;
import org.valrito.noorlib.app.fragment.SettingsFragment;
import org.valrito.noorlib.app.net.enumeration.ThemeEnum;
import org.valrito.noorlib.service.CacheManagerNL;

public final class ThemeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final SettingsFragment fragment;

    public ThemeRadioListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment fragment = this.fragment;
        fragment.getClass();
        switch (checkedId) {
            case R.id.theme_dark: {
                ThemeEnum currentTheme = CacheManagerNL.getInstance().getTheme();
                ThemeEnum themeEnum = ThemeEnum.Night;
                // Comparing with the cached theme first means that checking the already active
                // option makes no changeTheme call; the cast requires a BaseActivity host.
                if (currentTheme != themeEnum) {
                    ((BaseActivity) fragment.requireActivity()).changeTheme(themeEnum);
                    return;
                }
                return;
            }
            case R.id.theme_light: {
                ThemeEnum currentTheme = CacheManagerNL.getInstance().getTheme();
                ThemeEnum themeEnum = ThemeEnum.Day;
                // Example: if the cached theme is Night and theme_light is checked,
                // changeTheme(Day) runs; if the cached theme is already Day, nothing happens.
                if (!currentTheme.equals(themeEnum)) {
                    ((BaseActivity) fragment.requireActivity()).changeTheme(themeEnum);
                    return;
                }
            }
        }
    }
}
