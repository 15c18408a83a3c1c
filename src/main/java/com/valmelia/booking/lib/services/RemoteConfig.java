/*
 * Exposes feature flags and tuning values read from Firebase Remote Config, such as the
 * resend-code delay, registration options, location-following limits and the map drag delay. init
 * loads the bundled XML defaults and then starts an asynchronous fetch. Fetched values are
 * activated only when the fetch succeeds, so until then each getter returns the default for its
 * key. Every getter reads the shared Remote Config instance that init sets up.
 */
package com.valmelia.booking.lib.services;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;

import java.util.concurrent.TimeUnit;

public class RemoteConfig {

    /**
     * One hour in seconds (3600), because fetch takes its cache lifetime in seconds; a fetch
     * inside that window reuses the cached values.
     */
    private static final long CONFIG_CACHE_EXPIRATION = TimeUnit.HOURS.toSeconds(1);

    private static final String RESEND_CODE_DELAY = "resend_code_button_unavailability_time_interval";

    private static final String VERIFICATION_CODE_ENABLED = "verification_code_enabled";

    private static final String CONFIRMATION_LINK_IN_PRIVATE_RESET_ENABLED = "send_confirmation_link_during_private_password_reset";

    private static final String REQUEST_PHONE_DURING_REGISTRATION = "request_phone_during_registration";

    private static final String REQUEST_EMAIL_DURING_REGISTRATION = "request_email_during_registration";

    private static final String READ_CODE_FROM_SMS_DURING_REGISTRATION = "read_code_from_sms_during_registration";

    private static final String CUSTOM_CAR_ICON_MIN_ANGLE = "custom_car_icon_min_angle";

    private static final String FOLLOW_USER_LOCATION_DURATION = "following_user_location_duration";

    private static final String FOLLOW_USER_LOCATION_REQUEST_MIN_DELAY = "following_user_location_time_interval";

    private static final String FOLLOW_USER_LOCATION_MIN_DISTANCE = "following_user_location_coordinate_distance";

    private static final String MAP_DRAG_DELAY = "map_drag_delay";

    /**
     * Obtained when the object is built; init calls getInstance again, so both sides work with the
     * same default Remote Config singleton.
     */
    private final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    @Inject
    public RemoteConfig() {
    }

    /**
     * The primitive double from Remote Config is boxed here, so this getter and the other numeric
     * ones never return null.
     */
    public Double getResendCodeDelay() {
        return firebaseRemoteConfig.getDouble(RESEND_CODE_DELAY);
    }

    public boolean isVerificationCodeEnabled() {
        return firebaseRemoteConfig.getBoolean(VERIFICATION_CODE_ENABLED);
    }

    public boolean isConfirmationLinkInPrivateResetEnabled() {
        return firebaseRemoteConfig.getBoolean(CONFIRMATION_LINK_IN_PRIVATE_RESET_ENABLED);
    }

    public boolean requestPhoneDuringRegistration() {
        return firebaseRemoteConfig.getBoolean(REQUEST_PHONE_DURING_REGISTRATION);
    }

    public boolean requestEmailDuringRegistration() {
        return firebaseRemoteConfig.getBoolean(REQUEST_EMAIL_DURING_REGISTRATION);
    }

    public boolean readCodeFromSmsDuringRegistration() {
        return firebaseRemoteConfig.getBoolean(READ_CODE_FROM_SMS_DURING_REGISTRATION);
    }

    public Double getCustomCarIconMinAngle() {
        return firebaseRemoteConfig.getDouble(CUSTOM_CAR_ICON_MIN_ANGLE);
    }

    public Double getFollowUserDuration() {
        return firebaseRemoteConfig.getDouble(FOLLOW_USER_LOCATION_DURATION);
    }

    public Double getRequestCoordinatesMinDelay() {
        return firebaseRemoteConfig.getDouble(FOLLOW_USER_LOCATION_REQUEST_MIN_DELAY);
    }

    public Double getRequestCoordinatesMinDistance() {
        return firebaseRemoteConfig.getDouble(FOLLOW_USER_LOCATION_MIN_DISTANCE);
    }

    public Long getMapDragDelay() {
        return firebaseRemoteConfig.getLong(MAP_DRAG_DELAY);
    }


    /**
     * Call this with a Context before relying on the values: it initializes the default Firebase
     * app, then installs the XML defaults so getters have something to return before any fetch
     * completes.
     */
    public void init(Context context) {
        FirebaseApp.initializeApp(context);

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        remoteConfig.setDefaults(R.xml.remote_config_default);
        long cacheExpiration = CONFIG_CACHE_EXPIRATION;

        // In developer mode the cache lifetime becomes 0, so each init fetches from the server
        // instead of reusing a fetch that is less than an hour old.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // init returns at once without waiting for the fetch; if the fetch fails, nothing is
        // activated and the previously active values or the defaults stay in effect.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                remoteConfig.activateFetched();
            }
        });
    }
}
