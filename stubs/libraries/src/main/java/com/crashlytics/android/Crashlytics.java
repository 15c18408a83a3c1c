// Stand-in for Crashlytics (not served here): logs the keys and exceptions it is given.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }
}
