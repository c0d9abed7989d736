/*
 * Runs the update check from the settings screen against the test server and looks at the
 * outcomes. A newer version opens UpdateActivity, and Later stops a repeat prompt. A forced
 * version cached in preferences still prompts when the server is unreachable. No newer version
 * gives a toast, and a non-JSON error body is shown as it is. Tests that point the server setting
 * elsewhere null WebService.webApi both before and after, so the API is rebuilt for the changed
 * origin and then for the restored one.
 */
package org.valrito.applicationupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrito.noorlib.app.fragment.SettingsFragmentTest.openSettings;
import static org.valrito.noorlib.app.fragment.SettingsFragmentTest.started;

import android.app.Application;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valrito.android.net.Origins;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;

public class ApplicationUpdateTest extends AppTestCase {

    /**
     * The check finishes off the main thread, so this polls the singleton's shared state, idling
     * the main looper, until it leaves CHECKING.
     */
    private static void waitForAnswer() {
        waitFor(() -> ApplicationUpdate.getInstance().state.get() != ApplicationUpdate.State.CHECKING);
    }

    @Test
    public void newerVersionOpensUpdateActivityAndLaterClosesItForDays() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.setting_update).performClick();
        // A dialog shows while the check runs and must be gone once the answer arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitForAnswer();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // started gives the intent the app launched for UpdateActivity; building the activity from
        // it shows what the prompt offers.
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, started(UpdateActivity.class)).setup().get();
        assertEquals("1.5.0", update.appVersion.getName());
        update.btnLater.performClick();
        assertTrue(update.isFinishing());

        // Right after Later, a second check must start no UpdateActivity.
        ApplicationUpdate.getInstance().checkForUpdate(activity, false);
        waitForAnswer();
        assertNull(started(UpdateActivity.class));
    }

    @Test
    public void cachedMandatoryVersionHoldsOfflineAndIgnoreLeavesTheApp() throws Exception {
        MainActivity activity = openSettings();
        ApplicationUpdate updater = ApplicationUpdate.getInstance();
        String origin = System.getProperty(Origins.SETTING);
        // Binding port 0 and closing the socket leaves a local port with nothing listening, so the
        // check's request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(Origins.SETTING, "http://127.0.0.1:" + closed.getLocalPort());
        }
        // Nulling the cached API makes the next call build one for the new origin.
        WebService.webApi = null;
        try {
            updater.checkForUpdate(activity, false);
            // The first check must fail and fall back to IDLE before the cached version is
            // planted.
            waitFor(() -> updater.state.get() == ApplicationUpdate.State.IDLE);

            // commit writes synchronously, so the stored version 99, marked forced, is in place
            // before the next check reads it.
            updater.preferences.edit().putString("latest_version", "{\"code\":99,\"name\":\"9.0\",\"isForce\":true}").commit();
            updater.checkForUpdate(activity, false);
            waitForAnswer();
        } finally {
            System.setProperty(Origins.SETTING, origin);
            WebService.webApi = null;
        }
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, started(UpdateActivity.class)).setup().get();
        // For a forced version Later is hidden, and Ignore finishes the activity.
        assertEquals(View.GONE, update.btnLater.getVisibility());
        update.btnIgnore.performClick();
        assertTrue(update.isFinishing());
    }

    @Test
    public void withNoNewerVersionTheCheckSaysSo() {
        Application application = RuntimeEnvironment.getApplication();
        // The installed versionCode becomes 37, which the test expects the server's latest version
        // not to exceed.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).versionCode = 37;
        MainActivity activity = openSettings();
        activity.findViewById(R.id.setting_update).performClick();
        waitForAnswer();
        assertEquals(activity.getString(R.string.message_no_update), ShadowToast.getTextOfLatestToast());
        assertNull(started(UpdateActivity.class));
    }

    @Test
    public void anErrorPageThatIsNotJsonIsShownAsTheCheckError() throws Exception {
        // Port 0 lets the system choose a free port; a backlog of 0 uses the default.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "502 Bad Gateway".getBytes(StandardCharsets.UTF_8);
            // The declared length matches the body bytes, so the client reads exactly this page.
            exchange.sendResponseHeaders(502, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        MainActivity activity = openSettings();
        String origin = System.getProperty(Origins.SETTING);
        System.setProperty(Origins.SETTING, "http://127.0.0.1:" + gateway.getAddress().getPort());
        WebService.webApi = null;
        try {
            activity.findViewById(R.id.setting_update).performClick();
            waitForAnswer();
        } finally {
            System.setProperty(Origins.SETTING, origin);
            WebService.webApi = null;
            // stop(0) closes the server at once without waiting for open exchanges.
            gateway.stop(0);
        }
        // The raw body, not a parse error, must become the toast text.
        assertEquals("502 Bad Gateway", ShadowToast.getTextOfLatestToast());
    }
}
