// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging; no registry serves it).
// Handles the intents the push service starts it with, as FCM does (on the calling thread here):
//   action "com.google.android.c2dm.intent.RECEIVE", extras = message  -> onMessageReceived(new RemoteMessage(extras))
//   action "com.google.firebase.messaging.NEW_TOKEN", extra "token"    -> onNewToken(token)
// A run can start the app's service with such an intent, or call onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_RECEIVE.equals(intent.getAction())) {
                String type = intent.getStringExtra("message_type");
                // Other message types are dropped here. FCM passes them to onDeletedMessages,
                // onMessageSent or onSendError.
                if (type == null || "gcm".equals(type)) {
                    Bundle extras = intent.getExtras();
                    onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
                }
            } else if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
