/*
 * Receives Firebase Cloud Messaging callbacks. onMessageReceived copies the recognised keys of a
 * data message into a FirebaseDataPayload and passes it to handleDataPayload, which decides
 * whether showNotification runs. showNotification picks the tap target, may download a big
 * picture, ensures the channel exists and posts the notification. Messages with an empty data
 * payload are ignored. onNewToken sends a refreshed token to the web API through Service, but only
 * while the account is logged in.
 */
package org.valrito.noorlib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.notify.service.NotifyRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.valrito.account.INoorAccount;
import org.valrito.noorlib.app.activity.MainActivity;
import org.valrito.noorlib.app.activity.SplashActivity;
import org.valrito.noorlib.app.net.RegisterFirebaseTokenRequest;
import org.valrito.noorlib.service.Service;
import org.valrito.noorlib.service.ServiceResultCallback;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Request code of the PendingIntent of a message that carries no id.
     */
    public static final int DEFAULT_ID = 0;


    /**
     * Called when message is received. <br>
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();
            // Any exception from here on, whether in parsing or in building and posting the
            // notification, is caught below, and the message is dropped without a notification.
            try {
                // Keys absent from the map keep these defaults: requestId 0, strings null, version
                // null and versions empty.
                FirebaseDataPayload firebaseDataPayload = new FirebaseDataPayload();
                if (data.containsKey("id")) {
                    // The id must be integer text within int range: "42" gives 42, while "abc" or
                    // "5000000000" throws NumberFormatException and drops the message.
                    firebaseDataPayload.requestId = Integer.parseInt(data.getOrDefault("id",null));
                }
                if (data.containsKey("title")) {
                    firebaseDataPayload.title = data.getOrDefault("title",null);
                }
                if (data.containsKey("imageUrl")) {
                    firebaseDataPayload.imageUrl = data.getOrDefault("imageUrl",null);
                }
                if (data.containsKey("content")) {
                    firebaseDataPayload.content = data.getOrDefault("content",null);
                }
                // Map lookup is case-sensitive, so only the key "Url" with a capital U is read.
                if (data.containsKey("Url")) {
                    firebaseDataPayload.url = data.getOrDefault("Url",null);
                }
                Gson gson= new Gson();
                if(data.containsKey("version")){
                    // FirebaseVersion declares no fields, so handleDataPayload only cares whether
                    // this yields a non-null object.
                    firebaseDataPayload.version=(FirebaseVersion) gson.fromJson(data.getOrDefault("version",null),FirebaseVersion.class);
                }
                if(data.containsKey("versions")){
                    // The TypeToken keeps the element type that erasure would lose, so "[35,36]"
                    // parses to a list of Integer 35 and 36.
                    Type listType = new TypeToken<ArrayList<Integer>>(){}.getType();
                    ArrayList<Integer> versions=gson.fromJson(data.getOrDefault("versions",null),listType);
                    // A JSON null here makes fromJson return null, and addAll then throws, which
                    // drops the message.
                    firebaseDataPayload.versions.addAll(versions);
                }
                if(data.containsKey("type")){
                    // Any non-blank type switches showNotification to the OCR title and text and
                    // the MainActivity target.
                    firebaseDataPayload.type=data.getOrDefault("type",null);
                }

                handleDataPayload(firebaseDataPayload);
            } catch (Exception e) {
                return;
            }

        }

    }

    /**
     * Called when a new token for the default Firebase project is generated.
     *
     * @param refreshedToken The token used for sending messages to this application instance.
     */
    @Override
    public final void onNewToken(final String refreshedToken) {
        Log.d("MyFirebaseMsgService", "firebase refreshed: " + refreshedToken);
        // Nothing is sent for a logged-out account or an empty token, and this method does not
        // retry later.
        if (INoorAccount.getInstance().isLoggedIn() && !StringUtils.isEmpty(refreshedToken)) {
            Service service = Service.getInstance();
            service.enqueue(service.webApi.registerPushToken(new RegisterFirebaseTokenRequest(refreshedToken)), new ServiceResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    Boolean response = (Boolean) result;
                }

                @Override
                public void onError(String message) {

                }

                @Override
                public void onEmpty() {

                }
            });
        }
    }

    public class FirebaseDataPayload{
        /**
         * Held as a long, but parsed from int text and cast back to int for the request code and
         * the notifyId extra.
         */
        public long requestId;
        public String content;
        public String title;
        public String url;
        public String imageUrl;
        public FirebaseVersion version;
        /**
         * Starts empty so that addAll and contains need no null check.
         */
        public ArrayList<Integer> versions=new ArrayList<>();
        public String type;
    }

    public class FirebaseVersion{

    }

    /**
     * Only version decides the outcome. A non-null version shows nothing. With version null every
     * remaining branch calls showNotification; for example, versions [12] falls to the last branch
     * and is still shown.
     */
    public final void handleDataPayload(FirebaseDataPayload firebaseDataPayload){
        if(firebaseDataPayload.version!=null){
            // a payload with a single version shows no notification
        }else if(firebaseDataPayload.versions.contains(36)){
            showNotification(firebaseDataPayload);
        }else if((firebaseDataPayload.version==null)&&(firebaseDataPayload.versions.isEmpty())){
            showNotification(firebaseDataPayload);
        }else{
            showNotification(firebaseDataPayload);
        }
    }

    /**
     * Create and show a notification for the received payload.
     */
    public final void showNotification(final FirebaseDataPayload firebaseDataPayload) {
        String title=firebaseDataPayload.title;
        String content=firebaseDataPayload.content;
        // When StringUtils.isNotBlank accepts type, the sender's title and content are replaced by the OCR
        // strings.
        if(StringUtils.isNotBlank(firebaseDataPayload.type)) {
            title = getString(R.string.ocr);
            content = getString(R.string.ocr_result_ready);
        }
        // Target priority: a non-blank type opens MainActivity even when a url is present;
        // otherwise a non-empty url opens ACTION_VIEW on it; otherwise SplashActivity opens.
        Intent intent;
        if(StringUtils.isNotBlank(firebaseDataPayload.type)){
            intent=new Intent(getApplicationContext(), MainActivity.class);
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK, so each
            // branch adds it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TYPE","similarImage");
            intent.putExtra("requestId",firebaseDataPayload.requestId);
        }else if (firebaseDataPayload.url != null && firebaseDataPayload.url.length() > 0) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(firebaseDataPayload.url));
            intent.putExtra("title", firebaseDataPayload.title);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notifyId", (int) firebaseDataPayload.requestId);

        // ONE_SHOT lets the pending intent fire once; FLAG_IMMUTABLE is required when targeting
        // Android 12 and later.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        // A message without an id keeps requestId 0, so all such messages use request code 0, the
        // value of DEFAULT_ID.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) firebaseDataPayload.requestId /* Request code */, intent, flags);

        // The app name serves as the channel id and, on API 26 and above, as the channel's visible
        // name.
        String channelId = getString(R.string.app_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.ic_app_logo)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        final String imageUrl = firebaseDataPayload.imageUrl;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                // The download runs synchronously on the calling thread, and try-with-resources
                // closes the stream.
                try (InputStream stream = url.openConnection().getInputStream()) {
                    // decodeStream returns null for data it cannot decode. A failed or malformed
                    // URL throws IOException and also leaves bitmap null, yet the big-picture
                    // style is still set with it.
                    bitmap = BitmapFactory.decodeStream(stream);
                }
            } catch (IOException e) {
                // ignored
            }
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap);
            builder.setStyle(bigPictureStyle);

        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Re-creating a channel with the same id on each call
        // leaves its existing user settings in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The id is whole seconds since the epoch, reduced below Integer.MAX_VALUE:
        // 1,700,000,000,123 ms gives 1,700,000,000. Two notifications within the same second share
        // an id, so the later one replaces the earlier.
        int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        notificationManager.notify(notificationId, builder.build());
    }

}
