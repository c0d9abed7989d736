/*
 * Tests the push service against the test server. A similarImage message posts a notification
 * whose tap opens MainActivity on OcrSimilarityFragment for that id, and the app reports the
 * click. Two such notifications each keep their own request id. A new token goes to
 * registerPushToken only while an account is signed in. The post helper calls server endpoints
 * directly on its own OkHttpClient to read server counters; clicks uses it, and each call adds a
 * click of its own.
 */
package org.valrito.noorlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.valrito.noorlib.app.fragment.SettingsFragmentTest.started;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.valrito.account.INoorAccount;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.fragment.OcrSimilarityFragment;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.WebApi;

public class MyFirebaseMessagingServiceTest extends AppTestCase {

    private static final OkHttpClient HTTP = new OkHttpClient();

    /** Posts to the server and gives the number in the answer's field, under "Data" when field is. */
    private static int post(String path, RequestBody body, String auth, String field) {
        // With auth null no Authorization header is sent.
        Request.Builder request = new Request.Builder().url(server.origin() + path).post(body);
        if (auth != null) {
            request.header("Authorization", "Bearer " + auth);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            com.google.gson.JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // TotalCount is read at the top level and any other field from the "Data" object.
            return field.equals("TotalCount") ? answer.get(field).getAsInt() : answer.getAsJsonObject("Data").get(field).getAsInt();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Reports one more click itself and gives the clicks the server counts for the id. */
    private static int clicks(int id) {
        // Each call records a click, so the returned count includes this probe.
        return post("/api/v1/notif/click", new FormBody.Builder().add("id", String.valueOf(id)).build(), null, "clicks");
    }

    @Test
    public void notificationTapOpensTheSimilarImageResultsAndReportsTheClick() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The id varies between runs, so clicks recorded for earlier runs' ids don't add in.
        int id = 500000 + (int) (System.nanoTime() % 400000);
        // The service is started as for an incoming message, with id and type as extras.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("id", String.valueOf(id)).putExtra("type", "similarImage")).create().startCommand(0, 1);
        NotificationManager manager = application.getSystemService(NotificationManager.class);
        // The notification is posted after background work, so the notification list is polled.
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(application.getString(R.string.ocr_result_ready), shadowOf(notification).getContentText());
        // The app has reported no click yet, so the probe's own click is the only one.
        assertEquals(1, clicks(id));

        notification.contentIntent.send();
        // Sending the PendingIntent only records the start; the activity is built from that intent
        // and created, then the looper is idled so the fragment is attached.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        OcrSimilarityFragment results = (OcrSimilarityFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(id, results.getArguments().getLong("requestId"));
        int[] probes = {1};
        // probes counts this test's own click reports; the count settles one above them once the
        // app reports, e.g. 1 first + 1 app + 1 probe = 3 against probes 2.
        waitFor(() -> clicks(id) - ++probes[0] == 1);
    }

    /** Delivers an OCR-ready message with the id and gives the tap intent of the notification it posts. */
    private static PendingIntent ocrReady(long id) {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A snapshot, so that only the notification this call posts is returned.
        List<Notification> before = new ArrayList<>(shadowOf(manager).getAllNotifications());
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("id", String.valueOf(id)).putExtra("type", "similarImage")).create().startCommand(0, 1);
        List<Notification> posted = new ArrayList<>();
        waitFor(() -> {
            // Notifications present before the call are removed, leaving only new ones.
            posted.addAll(shadowOf(manager).getAllNotifications());
            posted.removeAll(before);
            return !posted.isEmpty();
        });
        return posted.get(0).contentIntent;
    }

    @Test
    public void twoPendingResultNotificationsEachOpenTheirOwnRequest() throws Exception {
        PendingIntent first = ocrReady(700001);
        PendingIntent second = ocrReady(700002);

        // They are sent in reverse order, so each tap must carry its own id rather than the latest
        // one.
        second.send();
        assertEquals(700002, started(MainActivity.class).getLongExtra("requestId", 0));
        first.send();
        assertEquals(700001, started(MainActivity.class).getLongExtra("requestId", 0));
    }

    @Test
    public void newTokenIsRegisteredWhenSignedInAndNotWhenSignedOut() throws Exception {
        Service service = Service.getInstance();
        WebApi webApi = service.webApi;
        List<Object> sent = new ArrayList<>();
        // The proxy records registerPushToken's first argument and forwards every call to the real
        // API.
        service.webApi = (WebApi) Proxy.newProxyInstance(WebApi.class.getClassLoader(), new Class<?>[]{WebApi.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("registerPushToken")) {
                        sent.add(args[0]);
                    }
                    return method.invoke(webApi, args);
                });
        try {
            MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
            // No account is selected yet, so nothing may be registered.
            messaging.onNewToken("signed-out-token");
            assertTrue(sent.isEmpty());

            signIn("reza", "reza-pass");
            String auth = INoorAccount.getInstance().getCurrentAuthToken();
            RequestBody probe = RequestBody.create("{\"firebaseToken\":\"probe-" + id() + "\"}", MediaType.get("application/json"));
            // Re-posting the same probe token is expected to leave the total unchanged, so only
            // the app's new token raises it by one.
            int before = post("/presentation/api/v2/user/register-push-token", probe, auth, "TotalCount");
            messaging.onNewToken("token-" + id());
            waitFor(() -> post("/presentation/api/v2/user/register-push-token", probe, auth, "TotalCount") == before + 1);
            // Only the signed-in registration went through the proxy.
            assertEquals(1, sent.size());
        } finally {
            // The real API is restored even when an assertion fails.
            service.webApi = webApi;
        }
    }

    /**
     * nanoTime gives distinct tokens across calls and runs.
     */
    private static long id() {
        return System.nanoTime();
    }
}
