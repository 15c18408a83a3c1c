/*
 * Sets up process-wide services when the app process starts, and tracks whether the user has left
 * the app. onCreate runs a fixed start-up sequence: logging, leak detection, injection, remote
 * config, the notification channel, fonts, location and geocoding helpers, navigation, sync and
 * formatting. It returns early when running in the leak-analysis process.
 * startActivityTransitionTimer and stopActivityTransitionTimer share the timer fields and the
 * isInBackground flag: the first arms a delayed task that marks the app as backgrounded and asks
 * the sync processor to stop, and the second cancels that task. Public methods supply a default
 * location, home intent and debug flag that a subclass can override.
 */
package com.valmelia.booking.lib;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.network.ReverseGeocoderHelper;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.services.RemoteConfig;
import com.valmelia.booking.lib.services.location.BLocationServiceWrapper;
import com.valmelia.booking.lib.services.location2.RxLocationHelperImpl;
import com.valmelia.booking.lib.services.push.PushTokenManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenActivity;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.squareup.leakcanary.LeakCanary;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Application for Android booking
 */
public class AndroidBookingApp extends Application
{
    private static final String TAG = StringUtilities.tag(AndroidBookingApp.class);

    /**
     * Fixed coordinate pair returned by getDefaultLocation.
     */
    public static final LatLng DEFAULT_LOCATION = new LatLng(51.516247, -0.129691);

    private static final String DEFAULT_NOTIFICATION_CHANNEL = "default";

    @Inject
    private PushTokenManager pushTokenManager;

    @Inject
    private SyncProcessor syncProcessor;

    @Inject
    private RemoteConfig remoteConfig;

    @Inject
    private BookingDataBaseHelper dbHelper;



    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    /**
     * Set to true by the timer task on the Timer's own thread, and reset to false by
     * stopActivityTransitionTimer on the caller's thread.
     */
    public boolean isInBackground;
    /**
     * Grace period: if stopActivityTransitionTimer is not called within 2000 ms of
     * startActivityTransitionTimer, the app counts as backgrounded.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    public AndroidBookingApp()
    {
        // Set in the constructor so vector resource support is on before any activity inflates a
        // layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Nullable
    public com.google.inject.Module makeGuiceModule() {
        // Returns null here, which the @Nullable annotation permits; a subclass can return its own
        // module instead.
        return null;
    }

    @Override
    public void onCreate()
    {
        

        // Runs even before super.onCreate, so ApplicationLog is ready before any other start-up
        // step.
        ApplicationLog.init(this);

        super.onCreate();

        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }

        // Reached only in the main app process, because the analyzer process returned above.
        LeakCanary.install(this);

        // Every use of an @Inject field in onCreate comes after this call.
        Injector.init(this);

        AndroidThreeTen.init(this);

        remoteConfig.init(this);

        createNotificationChannels();

        // Sets the font Calligraphy applies to text views whose layout does not set the
        // R.attr.fontPath attribute.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/realist_medium.otf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        BLocationServiceWrapper.init(this);
        RxLocationHelperImpl.init(this);

        ReverseGeocoderHelper.init(this);

        NavigationManager.INSTANCE.init(this);

        syncProcessor.launchSynchronisationWithInitialDelay();


        // The 24-hour clock setting is read once here; onConfigurationChanged does not run this
        // again.
        FormatUtilities.initialize(getResources(), DateFormat.is24HourFormat(this));
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels()
    {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence name = getString(R.string.default_channel_name);
            String description = getString(R.string.default_channel_description);

            // IMPORTANCE_HIGH lets notifications on this channel make a sound and show as
            // heads-up.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(DEFAULT_NOTIFICATION_CHANNEL, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);

            // Creating a channel whose id already exists does not reset settings the user changed,
            // so this runs on every launch and keeps the user's choices.
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration config)
    {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onTerminate()
    {
        ApplicationLog.d(TAG, "onTerminate");
        // Closes the database helper before the framework's onTerminate; Android calls onTerminate
        // only in emulated process environments, not on production devices.
        dbHelper.close();
        super.onTerminate();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext and before onCreate, so classes in secondary dex
        // files can be loaded by the start-up code.
        MultiDex.install(this);
    }

    public SyncProcessor getSyncProcessor() {
        return syncProcessor;
    }

    public void startActivityTransitionTimer()
    {
        // Each call creates a new Timer and task, and the task runs once on the Timer's background
        // thread. Example: start at t=0 and stop at t=500 ms, and the task is cancelled; with no
        // stop call by t=2000 ms, the task sets isInBackground and calls postStop.
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask()
        {
            public void run()
            {
                isInBackground = true;
                Log.d(TAG, "Entered background");
                getSyncProcessor().postStop();
            }
        };

        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer()
    {
        // The null checks cover a stop that arrives before any start. isInBackground is cleared
        // even if the task has already run, which records a return to the foreground.
        if (this.mActivityTransitionTimerTask != null)
        {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null)
        {
            this.mActivityTransitionTimer.cancel();
        }

        this.isInBackground = false;
    }

    /**
     * Method can be overridden for adding custom location
     *
     * @return The default location to be set to all request of current location from current location service and other services
     */
    public LatLng getDefaultLocation()
    {
        return DEFAULT_LOCATION;
    }

    public Intent getHomeIntent(Context packageContext)
    {
        // Defaults accountSwitched to false.
        return getHomeIntent(packageContext, false);
    }

    public Intent getHomeIntent(Context packageContext, boolean accountSwitched)
    {
        // Because the one-argument overload delegates here, overriding this method also changes
        // what that overload returns.
        return PickupScreenActivity.intent(packageContext, accountSwitched);
    }

    /**
     * Method can be overridden for setting own app behaviour for debug.
     */
    public boolean isInDebug()
    {
        return false;
    }
}
