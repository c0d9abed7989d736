package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for Firebase Messaging's service, a service that is not rebuilt here: an intent with the
 * action com.google.firebase.MESSAGING_EVENT started at the app's service is handed to
 * onMessageReceived as a RemoteMessage, and one with com.google.firebase.messaging.NEW_TOKEN to
 * onNewToken, each on a worker thread.
 */
public class FirebaseMessagingService extends Service {
    private static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // Each intent gets its own new thread, so handlers may overlap, whereas the library
        // handles intents one at a time on a single thread.
        new Thread(() -> {
            try {
                if (ACTION_MESSAGING_EVENT.equals(action)) onMessageReceived(new RemoteMessage(extras));
                else if (ACTION_NEW_TOKEN.equals(action)) onNewToken(extras.getString("token"));
            } finally {
                stopSelf(startId);
            }
        }, "Firebase-Messaging-Intent-Handle").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
