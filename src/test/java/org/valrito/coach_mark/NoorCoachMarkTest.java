/*
 * Checks that the dashboard hint shows once on an xxhdpi screen. The first MainActivity shows it
 * in a popup after a second of looper time and records key "3" as true in the "coachmark"
 * preferences. A second launch opens no new popup.
 */
package org.valrito.coach_mark;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.PopupWindow;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.app.activity.MainActivity;

public class NoorCoachMarkTest extends AppTestCase {

    /** On a dense screen the search bar's hole is taller than the hint's fixed 10 px gap. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void dashboardHintShowsOnce() {
        Application application = RuntimeEnvironment.getApplication();
        // CoachMarkItem keeps its preferences in a static field; clearing it makes it read this
        // test's Application instead of an earlier one.
        CoachMarkItem.preferences = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        // The hint appears only after posted work runs, so one second of main-looper time is let
        // pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow hint = shadowOf(application).getLatestPopupWindow();
        assertTrue(hint.isShowing());
        // The search bar sits in the upper half, so the hint's text starts below its hole.
        RectanglePunchHoleView content = (RectanglePunchHoleView) hint.getContentView();
        assertTrue(content.getPaddingTop() > content.bounds.bottom);
        assertTrue(application.getSharedPreferences("coachmark", Context.MODE_PRIVATE).getBoolean("3", false));

        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The latest popup being the same object means the second launch showed none.
        assertSame(hint, shadowOf(application).getLatestPopupWindow());
    }
}
