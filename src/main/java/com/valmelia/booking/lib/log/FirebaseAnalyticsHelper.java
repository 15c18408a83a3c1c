/*
 * Forwards analytics events and user properties to Firebase Analytics as one of ApplicationLog's
 * decorators, with collection switched on or off by the flag passed to init. Event bundles are
 * checked first and long String values shortened. Warnings, errors and inner properties are
 * ignored. init must run before any other call, because the instance field stays null until then.
 */
package com.valmelia.booking.lib.log;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.apache.commons.lang3.StringUtils;

import java.util.Set;

public class FirebaseAnalyticsHelper implements LogDecorator {

    /**
     * String values longer than this are cut in firebaseAdaptedBundle.
     */
    private static final int MAX_VALUE_LENGTH = 99;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(Application app, boolean enabled) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
    }

    @Override
    public void warning(String message, Throwable t) {
        //nothing
    }

    @Override
    public void error(String message, Throwable t) {
        //nothing
    }

    @Override
    public void logEvent(String eventName, Bundle bundle) {
        // A null bundle is replaced by an empty Bundle.
        mFirebaseAnalytics.logEvent(eventName, (bundle != null) ? firebaseAdaptedBundle(bundle) : new Bundle());
    }

    @Override
    public void setUserProperty(String property, String value) {
        // StringUtils.defaultString turns a null value into an empty string before it is sent.
        mFirebaseAnalytics.setUserProperty(property, StringUtils.defaultString(value));
    }

    @Override
    public void setInnerProperty(String property, String value) {
        //nothing
    }

    /**
     * Edits the caller's bundle in place rather than copying it. Replacing the value of an
     * existing key leaves the key set unchanged, so the loop stays valid. Example: a 150-character
     * value becomes its first 98 characters, since the substring ends at MAX_VALUE_LENGTH - 1,
     * while a 99-character value is left whole.
     */
    private Bundle firebaseAdaptedBundle(Bundle inputBundle) {
        Set<String> keys = inputBundle.keySet();
        for (String key : keys) {
            Object value = inputBundle.get(key);
            if (value != null && value instanceof String) {
                String text = (String) value;
                if (text.length() > MAX_VALUE_LENGTH) {
                    inputBundle.putString(key, text.substring(0, MAX_VALUE_LENGTH - 1));
                }
            }
        }
        return inputBundle;
    }
}
