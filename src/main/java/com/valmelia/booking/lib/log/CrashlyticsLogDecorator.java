/*
 * Sends crash-related data to Crashlytics as one of ApplicationLog's decorators. init starts
 * Fabric and records the server URL, package name, locale and time zone as keys; error reports the
 * Throwable; and both property setters write key/value strings. Warnings and analytics events are
 * ignored.
 */
package com.valmelia.booking.lib.log;

import android.app.Application;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.valmelia.booking.lib.Configuration;

import io.fabric.sdk.android.Fabric;

import java.util.TimeZone;

public class CrashlyticsLogDecorator implements LogDecorator {

    public static final String BOOKING_REFERENCE = "booking_reference";
    public static final String LAST_OPENED_ACTIVITY = "last_opened_activity";
    public static final String LAST_OPENED_FRAGMENT = "last_opened_fragment";
    public static final String LOCATION_PERMISSION_GRANTED = "location_permission_granted";

    //For logging
    private static final String SERVER_LINK_KEY = "SERVER_LINK";
    private static final String APP_PACKAGE_KEY = "APP_PACKAGE";
    private static final String APP_LOCALE = "app_locale";
    private static final String APP_TIMEZONE = "timezone";

    @Override
    public void init(Application app, boolean enabled) {
        // Fabric has to be started before the setString calls below so that they reach the
        // Crashlytics instance.
        Fabric.with(app, new Crashlytics());

        Crashlytics.setString(SERVER_LINK_KEY, Configuration.getInstance().getWebServiceUrl());
        Crashlytics.setString(APP_PACKAGE_KEY, app.getPackageName());
        // Locale.toString gives forms such as "en_US"; the time zone display name comes in the
        // default locale's language.
        Crashlytics.setString(APP_LOCALE, app.getResources().getConfiguration().locale.toString());
        Crashlytics.setString(APP_TIMEZONE, TimeZone.getDefault().getDisplayName());
    }

    @Override
    public void warning(String message, Throwable t) {
        //nothing
    }

    @Override
    public void error(String message, Throwable t) {
        // Only the Throwable is reported here; the message text is not sent.
        Crashlytics.logException(t);
    }

    @Override
    public void logEvent(String eventName, Bundle bundle) {
        //nothing
    }

    @Override
    public void setUserProperty(String property, String value) {
        Crashlytics.setString(property, value);
    }

    @Override
    public void setInnerProperty(String property, String value) {
        Crashlytics.setString(property, value);
    }
}
