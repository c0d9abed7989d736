/*
 * Launches the app through SplashActivity, as the launcher does, and checks what the main screen
 * shows and when the rating prompt appears. launch builds the splash, advances the main looper 600
 * ms so its hand-over runs, and builds MainActivity from the intent the splash started. shows
 * searches a view tree for visible text, and the dashboard test polls it while rows load from the
 * server.
 */
package org.valrito.noorlib.app.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.net.model.request.UserStudyLog;

import app.ui.listeners.DeferredActionTask;

public class SplashActivityTest extends AppTestCase {

    /** The launcher's splash hands over to the main screen, whose dashboard rows load from the server. */
    @Test
    public void startsAtTheDashboardWithTheLibrariesAndTheVisitedBooks() throws Exception {
        signIn("sara", "sara-pass");
        UserStudyLog visit = new UserStudyLog();
        visit.setBookId(102);
        visit.setVolumeNumber(1);
        // Runs a study log for book 102, volume 1 at once, so the server already lists a visited
        // book when the dashboard asks for its last-visited row.
        new DeferredActionTask(0, visit).run();

        MainActivity main = launch();

        View dashboard = main.findViewById(R.id.nav_host_fragment);
        // Both texts must be visible: a library name in the dashboard and the visited book's title
        // in the last-visited row.
        waitFor(() -> shows(dashboard, "کتابخانه علوم قرآنی") && shows(main.findViewById(R.id.last_visited), "گلچینی از حکمت‌ها"));
    }

    /** The rating prompt waits for the 10th launch while the app is younger than a week. */
    @Test
    public void theRatingPromptShowsOnTheTenthLaunchAndNotOnTheNinth() throws Exception {
        // An install date of now keeps the app younger than a week, and 8 recorded launches make
        // the next launch the ninth. commit writes synchronously, so the values are in place
        // before the splash reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("rta_install_date", System.currentTimeMillis()).putInt("rta_launch_times", 8).commit();

        launch();
        assertNull(ShadowDialog.getLatestDialog());

        // The tenth launch, the first one on which the prompt may show.
        launch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
    }

    private static MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 600 ms of looper time lets the splash's delayed hand-over run before its started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must have started an activity. Its intent is used unchanged to build
        // MainActivity.
        assertFalse(next == null);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static boolean shows(View view, String text) {
        // A missing or hidden view never matches. isShown is also false if any ancestor is hidden,
        // so text inside a hidden row doesn't count.
        if (view == null || !view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // Depth-first over the children; the first match ends the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
