/*
 * Persists the chosen language code and applies it in two ways: in place on the given context's
 * resources, and as a new configuration context returned to the caller. setLanguage writes the
 * preference first and then applies it.
 */
package org.valrito.noorlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the app's language under "language_key" in the default preferences and wraps contexts in
 * that language, so resources and layout direction follow it.
 */
public class LocaleManager {

    public final SharedPreferences preferences;

    public LocaleManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores the language and applies it to the given context.
     */
    public final void setLanguage(Context context, String language) {
        // apply() writes the preference asynchronously, but the in-memory value can be read at
        // once.
        preferences.edit().putString("language_key", language).apply();
        // The context that setLocale returns is dropped here, so only the in-place resources
        // update reaches the caller's context.
        setLocale(context, language);
    }

    /**
     * Makes the language the default locale, applies it to the context's resources and returns a
     * context configured for it.
     */
    @SuppressWarnings("deprecation")
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        // This changes the JVM-wide default locale, which affects, for example, String.format
        // calls made without an explicit Locale.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
