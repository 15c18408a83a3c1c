// Stand-in for Firebase Messaging's FirebaseMessagingService (the support-library-era Firebase is not served here).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * With no FCM connection, messages arrive as intents: action MESSAGING_EVENT with string extras, where
 * "notification.title" and "notification.body" make the notification and every other extra is data; an extra
 * "token" on action NEW_TOKEN reports a new token.
 */
public class FirebaseMessagingService extends Service {
    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    private static final String TITLE = "notification.title";
    private static final String BODY = "notification.body";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && MESSAGING_EVENT.equals(intent.getAction())) {
            onMessageReceived(toMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static RemoteMessage toMessage(Bundle extras) {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!TITLE.equals(key) && !BODY.equals(key)) {
                data.put(key, extras.getString(key));
            }
        }
        boolean hasNotification = extras.containsKey(TITLE) || extras.containsKey(BODY);
        return new RemoteMessage(data, hasNotification ? new RemoteMessage.Notification(extras.getString(TITLE), extras.getString(BODY)) : null);
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
