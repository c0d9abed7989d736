/*
 * Common base for the app's screens. It wraps each activity's context in the stored language and
 * applies the cached theme on creation. It also reports taps on push notifications, from both the
 * launching intent and later intents. changeTheme applies a new theme at once and persists it as
 * JSON in the cache's preferences.
 */
package org.valrito.noorlib.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import app.notify.service.NotifyRunnable;

import org.valrito.noorlib.R;
import org.valrito.noorlib.app.NoorlibApp;
import org.valrito.noorlib.app.net.enumeration.ThemeEnum;
import org.valrito.noorlib.service.CacheManagerNL;
import org.valrito.noorlib.util.LocaleManager;
import org.valrito.noorlib.util.ThemeHelper;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public final void attachBaseContext(Context base) {
        // Runs before onCreate, so the locale must come from preferences. With no saved
        // "language_key" it falls back to "fa".
        super.attachBaseContext(LocaleManager.setLocale(base,
                NoorlibApp.localeManager.preferences.getString("language_key", "fa")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclasses shown here call setContentView again after super.onCreate, which replaces
        // this layout.
        setContentView(R.layout.activity_base);
        CacheManagerNL cache = CacheManagerNL.getInstance();
        ThemeHelper.applyTheme(cache.getTheme());
        reportNotificationClick(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        reportNotificationClick(intent);
    }

    /**
     * A tapped push notification opens its target with the id to report the click under; the id
     * is dropped once reported.
     */
    private static void reportNotificationClick(Intent intent) {
        if (intent.hasExtra("notifyId")) {
            new Thread(new NotifyRunnable(intent.getIntExtra("notifyId", 0))).start();
            // Removing the extra keeps the same intent object from being reported a second time.
            intent.removeExtra("notifyId");
        }
    }

    public final void changeTheme(ThemeEnum theme) {
        ThemeHelper.applyTheme(theme);
        CacheManagerNL cache = CacheManagerNL.getInstance();
        String json = new Gson().toJson(theme, ThemeEnum.class);
        cache.prefs.edit().putString("theme", json).apply();
    }
}
