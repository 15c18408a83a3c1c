package com.valmelia.booking.lib.services.location;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * Source of the device location: start and stop tracking, read the last fix and listen for new
 * ones.
 */
public interface ILocationHelper {

    void start();

    void stop();

    Location getCurrentLocation();

    void registerLocationUpdateListener(LocationListener locationListener);

    void registerBiLocationUpdateListener(BiLocationListener locationListener);

    void unregisterLocationUpdateListener(LocationListener locationListener);

    void unregisterBiLocationUpdateListener(BiLocationListener locationListener);

    /**
     * Removes every registered listener.
     */
    void unregisterUpdateListener();
}
