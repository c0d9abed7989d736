/*
 * Builds the settings screen: onCreateView inflates the layout, makes its toolbar the activity's
 * action bar, and hands each row a listener object built with this fragment or a target view and
 * an integer selector. The stored language (preference "language_key", default "fa") and the
 * cached theme decide which radio buttons start checked and which name is appended to the language
 * and theme labels. The two labels and two radio groups are public fields. They are assigned in
 * onCreateView and stay null until it runs.
 */
package org.valrito.noorlib.app.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.listeners.ClickForwardListener;
import app.listeners.PlaceholderClickListener;
import app.listeners.SectionToggleClickListener;
import app.listeners.SettingsClickListener;
import app.listeners.SettingsLanguageListener;
import app.listeners.ThemeRadioListener;

import com.yariksoffice.lingver.Lingver;

import java.io.File;
import java.util.Objects;

import org.valrito.android.widget.TextViewEx;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.enumeration.ThemeEnum;
import org.valrito.noorlib.service.CacheManagerNL;

public class SettingsFragment extends Fragment {

    /**
     * Shared selector 0, passed to the click-forward listener of the text-size title and to the
     * section toggle of the language label.
     */
    public static final int DEFAULT_INDEX =0 ;

    public TextView themeText;
    public TextView languageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment does not receive onOptionsItemSelected for the toolbar's up
        // button.
        setHasOptionsMenu(true);
    }

    public RadioGroup languageRadio;
    public RadioGroup themeRadio;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view =
                inflater.inflate(R.layout.fragment_settings, container, false);

        // The layout's toolbar replaces the activity's action bar, so the host must be an
        // AppCompatActivity or the cast throws. The up arrow is enabled only when a bar is
        // actually present afterwards.
        Toolbar toolbar = view.findViewById(R.id.arc_toolbar);
        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null){
            Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((AppCompatActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        }
        TextViewEx textSize = view.findViewById(R.id.setting_text_size);
        // A tap on the text-size title is forwarded to the value view with selector 0, while the
        // value view itself carries placeholder action 2.
        view.findViewById(R.id.setting_text_size_t).setOnClickListener(new ClickForwardListener(textSize, DEFAULT_INDEX));
        textSize.setOnClickListener(new PlaceholderClickListener(2));

        // One fade-out/fade-in pair is shared by both section toggles. The language label uses
        // index 0 and the theme label index 1.
        Animation in = AnimationUtils.loadAnimation(requireActivity(), android.R.anim.fade_in);
        final Animation out = AnimationUtils.loadAnimation(requireActivity(), android.R.anim.fade_out);
        languageText = view.findViewById(R.id.language);
        languageText.setOnClickListener(new SectionToggleClickListener(this, out, in, DEFAULT_INDEX));
        themeText = view.findViewById(R.id.theme_tv);
        themeText.setOnClickListener(new SectionToggleClickListener(this, out, in, 1));

        languageRadio = view.findViewById(R.id.language_radio);
        themeRadio = view.findViewById(R.id.theme_radio);

        String activeLanguage = NoorlibApp.localeManager.preferences.getString("language_key", "fa");

        // Each case checks the matching radio and appends the localized name in parentheses, so
        // "en" turns a label reading "Language" into "Language (English)". Any other code leaves
        // no radio checked and the label unchanged. The label text comes from the freshly inflated
        // layout each time, so the suffix does not pile up when the view is recreated.
        switch (activeLanguage){
            case "ar":
                languageRadio.check(R.id.arabic);
                languageText.setText(languageText.getText().toString().concat(" (" + requireActivity().getString(R.string.arabic) + ")" ));
                break;
            case "en":
                languageRadio.check(R.id.english);
                languageText.setText(languageText.getText().toString().concat(" (" + requireActivity().getString(R.string.english) + ")" ));
                break;
            case "fa":
                languageRadio.check(R.id.persian);
                languageText.setText(languageText.getText().toString().concat(" (" + requireActivity().getString(R.string.persian) + ")" ));
                break;
        }

        ThemeEnum t = CacheManagerNL.getInstance().getTheme();

        // Only an explicit Night theme selects dark. A null theme or any other value falls back to
        // light.
        if (t!=null && t.equals(ThemeEnum.Night)){
            themeRadio.check(R.id.theme_dark);
            themeText.setText(themeText.getText().toString().concat(" (" + requireActivity().getString(R.string.them_dark) + ")" ));
        }else {
            themeRadio.check(R.id.theme_light);
            themeText.setText(themeText.getText().toString().concat(" (" + requireActivity().getString(R.string.theme_light) + ")" ));
        }

        // The listeners are attached after the initial check() calls, so setting the starting
        // state does not fire them. The language listener also receives the starting language
        // code.
        themeRadio.setOnCheckedChangeListener(new ThemeRadioListener(this));
        languageRadio.setOnCheckedChangeListener(new SettingsLanguageListener(this, activeLanguage));

        final View searchResult = view.findViewById(R.id.setting_clear_search_history);
        searchResult.setOnClickListener(new SettingsClickListener(this ,3));

        // Display-only path: the public Downloads directory followed by "/Noorlib/". Nothing here
        // creates the directory.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)  + File.separator + "Noorlib" + File.separator;

        final TextViewEx appStorage = view.findViewById(R.id.setting_storage_location);
        appStorage.setText(path);

        view.findViewById(R.id.setting_connect_support).setOnClickListener(new PlaceholderClickListener(3));

        final View privacy = view.findViewById(R.id.setting_privacy);
        privacy.setOnClickListener(new SettingsClickListener(this,4 ));

        final View rule = view.findViewById(R.id.setting_rules);
        rule.setOnClickListener(new SettingsClickListener(this, 5));

        TextViewEx version = view.findViewById(R.id.setting_about_app);
        // Any language other than "en" has the version string passed through
        // MainActivity.toPersianDigits. Both branches format the same literal version into the
        // version_ph resource.
        if(!Lingver.getInstance().getLanguage().equals("en")){
            version.setText(MainActivity.toPersianDigits(getString(R.string.version_ph, "1.4.2")));
        }else {
            version.setText(getString(R.string.version_ph, "1.4.2"));
        }

        TextViewEx versionTitle = view.findViewById(R.id.setting_about_app_t);
        // A tap on the version value is forwarded to its title view with selector 1, and the title
        // view carries placeholder action 4.
        version.setOnClickListener(new ClickForwardListener(versionTitle, 1));
        versionTitle.setOnClickListener(new PlaceholderClickListener(4));

        final View latest = view.findViewById(R.id.setting_latest_change);
        // SettingsClickListener selectors in this method are 0 latest changes, 1 update, 2 about
        // us, 3 clear search history, 4 privacy and 5 rules.
        latest.setOnClickListener(new SettingsClickListener(this, 0));

        final View update = view.findViewById(R.id.setting_update);
        update.setOnClickListener(new SettingsClickListener(this,1));

        final View about = view.findViewById(R.id.setting_about_us);
        about.setOnClickListener(new SettingsClickListener(this,2));

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returns true only for the home (up) item and takes no other action here. Every other
        // item returns false.
        int itemId = item.getItemId();
        return itemId == android.R.id.home;
    }

}
