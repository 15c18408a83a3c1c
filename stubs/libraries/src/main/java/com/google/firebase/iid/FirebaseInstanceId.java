// Stand-in for Firebase Instance ID (the support-library-era Firebase is not served here).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * A token made once per install and kept in the app's preferences.
 */
public final class FirebaseInstanceId {
    private static final String PREFERENCES = "firebase_instance_id";
    private static final String TOKEN = "token";
    private static FirebaseInstanceId instance;

    private final SharedPreferences preferences;

    private FirebaseInstanceId(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext()
                    .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE));
        }
        return instance;
    }

    public synchronized String getToken() {
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(TOKEN, token).apply();
        }
        return token;
    }
}
