/*
 * Receives refreshed Firebase registration tokens and passes each one to the injected
 * PushTokenManager, which onCreate sets before the service handles any token callback.
 */
package com.valmelia.booking.lib.services.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.valmelia.booking.lib.services.Injector;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseInstanceIDService";

    private PushTokenManager pushTokenManager;

    @Override
    public void onCreate() {
        // The manager is injected before super.onCreate, so it is already set when onNewToken
        // runs.
        pushTokenManager = Injector.getInstance().inject(PushTokenManager.class);
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d(TAG, "onTokenRefresh: " + token);

        pushTokenManager.updatePushToken(token);
    }
}
