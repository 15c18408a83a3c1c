package com.valmelia.booking.lib.services.location2;

import android.location.Location;

import rx.Observable;

/**
 * Device location as observables. Without location permission they emit a single null.
 */
public interface RxLocationHelper {

    Observable<Location> locationsWithMinInterval(long minimumIntervalMillis);

    Observable<Location> getLastKnownLocation();
}
