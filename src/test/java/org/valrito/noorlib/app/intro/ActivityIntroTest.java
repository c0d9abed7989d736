/*
 * Checks that after sign-in the first main screen starts the intro once: the intent it started
 * builds the intro, whose enter button walks through its three pages, then finishes it and starts
 * the main screen, and a second main screen starts no intro.
 */
package org.valrito.noorlib.app.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.valrito.noorlib.app.fragment.SettingsFragmentTest.started;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.app.activity.MainActivity;

public class ActivityIntroTest extends AppTestCase {

    @Test
    public void introShowsOnceOverTheFirstMainScreen() throws Exception {
        signIn("sara", "sara-pass");
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityIntro intro = Robolectric.buildActivity(ActivityIntro.class, started(ActivityIntro.class)).setup().get();
        assertEquals(3, intro.viewPager.getAdapter().getCount());
        // The pager opens on index 2 and each click moves one page down, so the click after the
        // loop, on page 0, ends the intro.
        for (int page = 2; page > 0; page--) {
            assertEquals(page, intro.viewPager.getCurrentItem());
            intro.enterButton.performClick();
        }
        intro.enterButton.performClick();
        assertTrue(intro.isFinishing());
        assertNotNull(started(MainActivity.class));

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(started(ActivityIntro.class));
    }
}
