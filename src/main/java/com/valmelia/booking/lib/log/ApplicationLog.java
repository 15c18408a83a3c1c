/*
 * Routes logging from the whole app through one static entry point. The v, d, i, w and e methods
 * write to Android Logcat, and warnings, errors, analytics events and properties are also fanned
 * out to each LogDecorator in a static list. init must run first to fill that list: it adds the
 * Crashlytics decorator only when crash reporting is configured, then the Firebase one; before
 * that, only Logcat output happens. Registration event names are resolved at log time from the
 * static state, so setAnalyticsState should be called before logRegistrationEvent.
 */
package com.valmelia.booking.lib.log;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.log.AnalyticsConstants.AnalyticsEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplicationLog {

    /**
     * Level codes used only inside this class, where notifyDecorators uses them to choose between
     * decorator.warning and decorator.error; they must stay distinct for that switch to compile.
     */
    public static final int WARN = 10;
    public static final int ERROR = 15;

    /**
     * Public and mutable, and read each time a registration event is named. It starts as null,
     * which getCorrectedRegistrationEventName treats like any non-BA state, giving the CA name.
     */
    public static AnalyticsState state;

    public enum RegistrationEvent {
        REGISTRATION_EVENT_SET_NAME,
        REGISTRATION_EVENT_SET_EMAIL,
        REGISTRATION_EVENT_SET_PHONE,
        REGISTRATION_EVENT_SET_PASSWORD
    }

    public enum AnalyticsState {
        ANALYTICS_STATE_UNKNOWN,
        ANALYTICS_STATE_BA_REGISTER,
        ANALYTICS_STATE_CA_REGISTER
    }

    //all decorators
    private static List<LogDecorator> decorators = new ArrayList<>();

    /**
     * Calling init twice appends a second set of decorators, so every later event and error would
     * be delivered twice. Both decorators receive the same analytics flag from configuration, with
     * false passed as the fallback argument.
     */
    public static void init(Application app) {
        if (Configuration.getInstance().isCrashReportingEnabled()) {
            decorators.add(new CrashlyticsLogDecorator());
        }

        decorators.add(new FirebaseAnalyticsHelper());

        for (LogDecorator decorator : decorators) {
            decorator.init(app, Configuration.getInstance().getBoolean("property_analytics_enabled", false));
        }
    }

    public static void setInnerProperty(String key, String value) {
        for (LogDecorator decorator : decorators) {
            decorator.setInnerProperty(key, value);
        }
    }

    /**
     * The name is written to Logcat at info level first, then handed with the same, possibly null,
     * bundle to each decorator in list order.
     */
    public static void logEvent(String name, Bundle bundle) {
        i("Analytics event: ", name);

        for (LogDecorator decorator : decorators) {
            decorator.logEvent(name, bundle);
        }
    }

    /**
     * Example: with state ANALYTICS_STATE_BA_REGISTER, REGISTRATION_EVENT_SET_EMAIL is reported as
     * "RegistrationBAEmailSet"; with UNKNOWN or null state it becomes "RegistrationCAEmailSet".
     */
    public static void logRegistrationEvent(RegistrationEvent event, Bundle bundle) {
        i("analytics registration event: ", getCorrectedRegistrationEventName(event));
        for (LogDecorator decorator : decorators) {
            decorator.logEvent(getCorrectedRegistrationEventName(event), bundle);
        }
    }

    public static void setUserProperty(String key, String value) {
        for (LogDecorator decorator : decorators) {
            decorator.setUserProperty(key, value);
        }
    }

    public static void setAnalyticsState(AnalyticsState state) {
        ApplicationLog.state = state;
    }

    static public void v(String TAG, String s) {
        Log.v(TAG, s);
    }

    static public void v(String TAG, String s, Throwable tr) {
        Log.v(TAG, s, tr);
    }

    static public void d(String TAG, String s) {
        Log.d(TAG, s);
    }

    static public void d(String TAG, String s, Throwable tr) {
        Log.d(TAG, s, tr);
    }

    static public void i(String TAG, String s) {
        Log.i(TAG, s);
    }

    static public void i(String TAG, String s, Throwable tr) {
        Log.i(TAG, s, tr);
    }

    /**
     * From warn upward, messages also reach the decorators; the overload taking only a Throwable
     * passes a null message.
     */
    static public void w(String TAG, String s) {
        Log.w(TAG, s);
        notifyDecorators(WARN, s, null);
    }

    static public void w(String TAG, String s, Throwable tr) {
        Log.w(TAG, s, tr);
        notifyDecorators(WARN, s, tr);
    }

    static public void w(String TAG, Throwable tr) {
        Log.w(TAG, tr);
        notifyDecorators(WARN, null, tr);
    }

    static public void e(String TAG, String s) {
        Log.e(TAG, s);
        notifyDecorators(ERROR, s, null);
    }

    static public void e(String TAG, String s, Throwable tr) {
        Log.e(TAG, s, tr);
        notifyDecorators(ERROR, s, tr);
    }

    /**
     * A level other than WARN or ERROR matches no case and is dropped for every decorator.
     */
    private static void notifyDecorators(int level, String message, Throwable tr) {
        for (LogDecorator decorator : decorators) {
            switch (level) {
                case WARN:
                    decorator.warning(message, tr);
                    break;
                case ERROR:
                    decorator.error(message, tr);
                    break;
            }
        }
    }

    /**
     * Dumps every preference as key=value lines, printing "null" for null values. It logs at debug
     * level through d, so the dump never reaches the decorators.
     */
    public static void log(String TAG, SharedPreferences preferences) {
        StringBuilder builder = new StringBuilder();
        builder.append("Preferences: \n");
        Map<String, ?> all = preferences.getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Object value = entry.getValue();
            String v = value == null ? "null" : value.toString();
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(v);
            builder.append("\n");
        }

        d(TAG, builder.toString());
    }

    public static void stacktrace() {
        i("Stacktrace", getStackTrace());
    }

    /**
     * Built from the current thread's stack, so the first entries are the stack-walking frames
     * themselves, and stacktrace() adds one more. Each entry becomes a "class: method: line" line.
     */
    @NonNull
    public static String getStackTrace() {
        String value = "";
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            value += String.format("%s: %s: %d \n", element.getClassName(), element.getMethodName(), element.getLineNumber());
        }
        return value;
    }

    /**
     * A RegistrationEvent added later without a case here reaches default, so logRegistrationEvent
     * throws IllegalArgumentException for it.
     */
    private static String getCorrectedRegistrationEventName(RegistrationEvent event) {
        boolean isBA = state == AnalyticsState.ANALYTICS_STATE_BA_REGISTER;
        switch (event) {
            case REGISTRATION_EVENT_SET_NAME:
                return isBA ? AnalyticsEvent.REGISTRATION_BA_NAME_SET : AnalyticsEvent.REGISTRATION_CA_NAME_SET;

            case REGISTRATION_EVENT_SET_EMAIL:
                return isBA ? AnalyticsEvent.REGISTRATION_BA_EMAIL_SET : AnalyticsEvent.REGISTRATION_CA_EMAIL_SET;

            case REGISTRATION_EVENT_SET_PHONE:
                return isBA ? AnalyticsEvent.REGISTRATION_BA_PHONE_SET : AnalyticsEvent.REGISTRATION_CA_PHONE_SET;

            case REGISTRATION_EVENT_SET_PASSWORD:
                return isBA ? AnalyticsEvent.REGISTRATION_BA_PASSWORD_SET : AnalyticsEvent.REGISTRATION_CA_PASSWORD_SET;

            default:
                throw new IllegalArgumentException();
        }
    }
}
