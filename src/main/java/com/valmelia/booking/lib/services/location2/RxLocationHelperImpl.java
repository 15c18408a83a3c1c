/*
 * Provides location streams through a process-wide instance that init builds and get returns,
 * backed by a reactive location provider on the application context. Both public methods first
 * check for fine or coarse location permission, and when neither is granted they emit a single
 * null instead of reading location.
 */
package com.valmelia.booking.lib.services.location2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.LocationRequest;
import com.valmelia.booking.lib.log.ApplicationLog;

import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;

public final class RxLocationHelperImpl implements RxLocationHelper {

    @SuppressLint("StaticFieldLeak")
    private static RxLocationHelperImpl instance;

    private static final long INTERVAL = TimeUnit.MINUTES.toMillis(2);

    private final Context applicationContext;
    private ReactiveLocationProvider locationProvider;
    private Observable<Location> locationObservable;

    private RxLocationHelperImpl(Context context) {
        this.applicationContext = context.getApplicationContext();
        locationProvider = new ReactiveLocationProvider(this.applicationContext);
    }

    public static RxLocationHelper get() {
        return instance;
    }

    public static void init(Context context) {
        instance = new RxLocationHelperImpl(context);
    }

    @Override
    public Observable<Location> locationsWithMinInterval(long minimumIntervalMillis) {
        // The stream is built once and cached, so the first call made with permission sets the
        // fastest interval, and later calls reuse that stream whatever interval they pass.
        if (locationObservable == null) {
            if (!isGeoLocationPermissionGranted()) {
                // Nothing is cached on this path, so a call made after permission is granted still
                // builds the real stream.
                return Observable.just(null);
            }
            LocationRequest request = LocationRequest.create()
                    .setFastestInterval(minimumIntervalMillis)
                    .setInterval(INTERVAL)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setNumUpdates(Integer.MAX_VALUE);
            locationObservable = locationProvider.getUpdatedLocation(request);
        }
        // share lets all subscribers of the returned observable use one upstream location
        // subscription instead of each starting its own.
        return locationObservable.share();
    }

    private boolean isGeoLocationPermissionGranted() {
        return ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public Observable<Location> getLastKnownLocation() {
        if (isGeoLocationPermissionGranted()) {
            // Records the permission result as a log property before answering.
            ApplicationLog.setInnerProperty("location_permission_granted", "true");
            return locationProvider.getLastKnownLocation();
        } else {
            ApplicationLog.setInnerProperty("location_permission_granted", "false");
            return Observable.just(null);
        }
    }
}
