/*
 * Exercises the settings screen inside the main activity: the language switch, the night theme,
 * clearing the search history, the about, privacy and rules pages, and the release notes.
 * openSettings sets up a MainActivity, waits for the start-up update check to finish, clears the
 * queue of started activities, then navigates to the settings and drains the main looper. started
 * then reads that queue to find the intent a click produced. Several tests change process-wide
 * state: the CacheManagerNL singleton, AppCompat's default night mode and the Lingver locale. The
 * night test restores that state in a finally block so later tests start in day mode.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.navigation.Navigation;

import com.yariksoffice.lingver.Lingver;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.applicationupdate.ApplicationUpdate;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.AboutUsActivity;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.net.enumeration.ThemeEnum;
import org.valrito.noorlib.app.widget.searchview.SearchType;
import org.valrito.noorlib.service.CacheManagerNL;

public class SettingsFragmentTest extends AppTestCase {

    /**
     * The main screen with the settings shown, as the profile opens them, once the start-up update
     * check has answered; the activities started so far are dropped.
     */
    public static MainActivity openSettings(ActivityController<MainActivity> controller) {
        // setup() takes the activity through create, start and resume, so the nav host exists
        // before navigating.
        MainActivity activity = controller.setup().get();
        // The queue is cleared only after the check leaves CHECKING, so anything started during
        // start-up is dropped and cannot be mistaken for an activity a settings click opened.
        waitFor(() -> ApplicationUpdate.getInstance().state.get() != ApplicationUpdate.State.CHECKING);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.settings_fragment);
        // Navigation is committed on the main looper; without idling, the settings views would not
        // yet be in the activity when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static MainActivity openSettings() {
        // A freshly built controller gives a new activity that reads the persisted settings, which
        // is how the tests simulate a restart.
        return openSettings(Robolectric.buildActivity(MainActivity.class));
    }

    /** The activity of that class started last, dropping the others started since. */
    public static Intent started(Class<?> type) {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedActivity pops from the queue, so every intent up to the match is consumed
        // and only later ones stay queued; null is returned when nothing matches or the queue is
        // empty.
        for (Intent intent = application.getNextStartedActivity(); intent != null; intent = application.getNextStartedActivity()) {
            // Implicit intents have no component, so they are skipped instead of causing a
            // NullPointerException.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void englishRecreatesTheScreenInEnglishAndSurvivesARestart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = openSettings(controller);
        // The first open runs in the Persian default, so the version label uses Persian digits.
        assertEquals("نسخه ۱.۴.۲", ((TextView) activity.findViewById(R.id.setting_about_app)).getText().toString());
        activity.findViewById(R.id.language).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.language_radio).getVisibility());
        activity.findViewById(R.id.english).performClick();
        // Choosing English recreates the activity; idling runs that recreation, after which
        // controller.get() returns the new instance.
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        assertTrue(((TextView) recreated.findViewById(R.id.language)).getText().toString().endsWith("(English)"));
        assertEquals("Version 1.4.2", ((TextView) recreated.findViewById(R.id.setting_about_app)).getText().toString());

        // With the JVM default set back to Persian, an English configuration on the next launch
        // can only come from the saved choice.
        Locale.setDefault(new Locale("fa"));
        MainActivity restarted = openSettings();
        assertEquals("en", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(((RadioButton) restarted.findViewById(R.id.english)).isChecked());
    }

    /**
     * AppCompat recreates every activity it still knows when the night mode changes, also those
     * that earlier tests left undestroyed: only the given one is kept (null keeps none).
     */
    @SuppressWarnings("unchecked")
    private static void followNightModeOnly(AppCompatActivity activity) throws Exception {
        // AppCompat keeps weak references to live delegates in this private static field;
        // reflection is the only way to prune it.
        Field field = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        field.setAccessible(true);
        Iterator<WeakReference<AppCompatDelegate>> delegates = ((Collection<WeakReference<AppCompatDelegate>>) field.get(null)).iterator();
        while (delegates.hasNext()) {
            // A collected activity yields null, which never equals the kept delegate, so it is
            // removed too.
            AppCompatDelegate delegate = delegates.next().get();
            // A null argument removes every entry, leaving no activity to follow later night-mode
            // changes.
            if (activity == null || delegate != activity.getDelegate()) {
                delegates.remove();
            }
        }
    }

    @Test
    public void nightThemeAppliesAndSurvivesARestart() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = openSettings(controller);
        activity.findViewById(R.id.theme_tv).performClick();
        // Pruning happens after opening the theme choice and before picking dark, so the
        // night-mode switch recreates only this test's activity.
        followNightModeOnly(activity);
        try {
            activity.findViewById(R.id.theme_dark).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Configuration.UI_MODE_NIGHT_YES,
                    controller.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);

            // Clearing the singleton forces getInstance to build a new manager, so the theme must
            // come back from storage rather than memory.
            CacheManagerNL.instance = null;
            assertEquals(ThemeEnum.Night, CacheManagerNL.getInstance().getTheme());
            assertTrue(((RadioButton) openSettings().findViewById(R.id.theme_dark)).isChecked());
        } finally {
            // Runs even when an assertion fails, so that undestroyed activities and night mode do
            // not leak into later tests.
            followNightModeOnly(null);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Test
    public void clearingAfterConfirmationEmptiesTheSearchHistory() {
        CacheManagerNL.getInstance().saveSearchQuery("صلاة", SearchType.CONTENT);
        MainActivity activity = openSettings();
        activity.findViewById(R.id.setting_clear_search_history).performClick();
        // The latest dialog is the confirmation opened by the click; only its positive button
        // clears the history.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the clear that the button posted run before the history is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CacheManagerNL.getInstance().getSearchHistory(SearchType.CONTENT).isEmpty());
    }

    @Test
    public void aboutPrivacyAndRulesLoadTheirPageForTheLanguage() {
        MainActivity activity = openSettings();
        int[] rows = {R.id.setting_about_us, R.id.setting_privacy, R.id.setting_rules};
        // Each page lines up with the row at the same index; privacy and rules both expect the
        // terms page.
        String[] pages = {"/view/about", "/view/terms", "/view/terms"};
        for (String language : new String[]{"fa", "en"}) {
            Lingver.getInstance().setLocale(activity, language);
            for (int i = 0; i < rows.length; i++) {
                activity.findViewById(rows[i]).performClick();
                // The click only queues an intent, so AboutUsActivity is built from that intent to
                // see which URL its WebView loads.
                AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, started(AboutUsActivity.class)).setup().get();
                WebView webView = about.findViewById(R.id.web_view_about);
                // Persian pages have no language prefix: the about row gives origin +
                // "/view/about?from=app", while the English rules row gives origin +
                // "/en/view/terms?from=app".
                assertEquals(server.origin() + (language.equals("fa") ? "" : "/en") + pages[i] + "?from=app",
                        shadowOf(webView).getLastLoadedUrl());
            }
        }
    }

    @Test
    public void releaseNotesShowFromTheAssets() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.setting_latest_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The release notes open as a destination of the nav host, so the fragment is that host's
        // primary navigation fragment.
        AboutFragment notes = (AboutFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals("release_note.html", notes.file);
        String page = shadowOf(notes.webView).getLastLoadDataWithBaseURL().data;
        // The page must carry markup from the asset as well as the white background it is given.
        assertTrue(page.contains("<h3>") && page.contains("background:#FFFFFF"));
    }
}
