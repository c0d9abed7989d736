/*
 * Covers the push path for image similarity results. The test uploads a page image to the
 * similarImageFinder endpoint and keeps the request id from the JSON reply. It feeds
 * MyFirebaseMessagingService a push carrying that id. It then delivers the resulting
 * notification's content intent to a running MainActivity. It checks that OcrSimilarityFragment
 * opens for the same request and lists book 102 first, and that a result can be written by Java
 * serialization.
 */
package org.valrito.noorlib.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.valrito.noorlib.AppTestCase;
import org.valrito.noorlib.MyFirebaseMessagingService;
import org.valrito.noorlib.R;
import org.valrito.noorlib.app.activity.MainActivity;

public class OcrSimilarityFragmentTest extends AppTestCase {

    @Test
    public void similarImagePushOpensItsResults() throws Exception {
        long requestId;
        // A multipart form with one part named file, holding page 2 of book 102, volume 1, as
        // page.png.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(server.origin() + "/presentation/api/v2/image/similarImageFinder")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "page.png",
                        RequestBody.create(OcrFragmentTest.pageImage(102, 1, 2), MediaType.get("image/png"))).build())
                .build()).execute()) {
            // The reply nests the request id as Data.id, read as a long to match the fragment's
            // requestId.
            requestId = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("Data").get("id").getAsLong();
        }
        // The activity is already running before the push arrives, so the notification's intent
        // reaches it through newIntent instead of a fresh launch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Bundle push = new Bundle();
        push.putString("type", "similarImage");
        push.putString("id", String.valueOf(requestId));
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The push Bundle is wrapped directly in a RemoteMessage and handed to onMessageReceived,
        // with no messaging transport involved.
        service.onMessageReceived(new RemoteMessage(push));

        List<Notification> notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The last posted notification is the one for this push; getSavedIntent recovers the
        // Intent held in its PendingIntent.
        controller.newIntent(shadowOf(notifications.get(notifications.size() - 1).contentIntent).getSavedIntent());
        MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.result_container) != null);
        OcrSimilarityFragment results = (OcrSimilarityFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(requestId, results.requestId);
        // Here the book id is a String, so it is compared with "102".
        assertEquals("102", results.items.get(0).getBookId());
        // A result with its snippets can be passed on as a Serializable.
        assertFalse(results.items.get(0).getSnippets().isEmpty());
        // writeObject throws NotSerializableException if any object reachable from the item cannot
        // be serialized; checking first that snippets is non-empty makes sure the snippet objects
        // are part of the write.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(results.items.get(0));
    }
}
