/*
 * Connects to the Google Play Services fused location API, fans each received fix out to
 * registered listeners and caches the latest one. start calls refreshLocation, which connects the
 * client if needed, but only when the GPS provider is on. Once connected, onConnected seeds the
 * cache from the last known location and calls refreshLocation again, and this time it requests
 * periodic updates. The State field stops updates from being requested twice, and suspension or
 * stop resets it to READY so the next refresh requests them again. stop removes the updates and
 * disconnects.
 */
package com.valmelia.booking.lib.services.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.utils.ApplicationClock;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GooglePlayServicesBasedLocationHelper implements ILocationHelper {

    private static final String TAG = StringUtilities.tag(GooglePlayServicesBasedLocationHelper.class);

    private LocationManager locationManager;
    private Location currentLocation;
    private GoogleApiClient googleApiClient;
    /**
     * Copy-on-write lists let a listener register or unregister during dispatch without breaking
     * the iteration. Duplicates are allowed, so a listener added twice gets each fix twice and one
     * remove drops one copy.
     */
    private List<LocationListener> locationListeners = new CopyOnWriteArrayList<>();
    private List<BiLocationListener> biLocationListeners = new CopyOnWriteArrayList<>();

    enum State {
        READY,
        RUNNING,
        CONNECTION_FAILED;
    }

    private State state = State.READY;

    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location newLocation) {
            for (LocationListener listener : locationListeners) {
                listener.onLocationChanged(newLocation);
            }

            // Bi-listeners run before currentLocation is overwritten, so they receive the previous
            // fix and the new one; on the first fix, with nothing seeded, the previous one is
            // null.
            for (BiLocationListener listener : biLocationListeners) {
                listener.onLocationChanged(currentLocation, newLocation);
            }

            currentLocation = newLocation;
            ApplicationLog.d(TAG, String.format("cachedLocation was refreshed by %s", newLocation));
        }

    };

    private GoogleApiClient.ConnectionCallbacks connectionCallback = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle connectionHint) {
            ApplicationLog.d(TAG, "connected to location service");
            Location lastKnownLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastKnownLocation != null) {
                currentLocation = lastKnownLocation;
            }
            // The client is connected now, so this call takes the branch that requests updates
            // instead of reconnecting.
            refreshLocation();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Resetting to READY lets the next refreshLocation register for updates again after
            // the client reconnects.
            state = State.READY;
            ApplicationLog.d(TAG, "disconnected from location service");
        }

    };

    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener = connectionResult -> {
        state = State.CONNECTION_FAILED;
        ApplicationLog.d(TAG, "connection to location service failed");
    };

    public GooglePlayServicesBasedLocationHelper(Context context) {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallback)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(LocationServices.API)
                .build();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void refreshLocation() {
        if (googleApiClient.isConnected()) {
            // The RUNNING guard keeps repeated start calls from registering the internal listener
            // more than once.
            if (state != State.RUNNING) {
                state = State.RUNNING;
                // Fixes are requested about every two minutes, never faster than every 30 seconds,
                // with no practical limit on their count. They are delivered on the main looper,
                // so listeners run on the UI thread.
                LocationRequest request = LocationRequest.create()
                        .setFastestInterval(ApplicationClock.SECOND * 30L)
                        .setInterval(ApplicationClock.MINUTE * 2L)
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                        .setNumUpdates(Integer.MAX_VALUE);
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, locationListener, Looper.getMainLooper());
            }
        } else {
            obtainGpsConnection();
        }
    }

    private void obtainGpsConnection() {
        // With GPS off, no connection is attempted and the state records the failure, which
        // getCurrentLocation reports as a warning.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            state = State.CONNECTION_FAILED;
            ApplicationLog.d(TAG, "gps disabled, cannot obtain location");
            return;
        }
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
            ApplicationLog.d(TAG, "connect to location service");
        }
    }

    private void releaseGpsConnection() {
        ApplicationLog.d(TAG, "release location service");
        if (googleApiClient != null) {
            // Updates can only be removed from a connected client; disconnect is called either
            // way.
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
            }
            googleApiClient.disconnect();
            state = State.READY;
        }
    }

    @Override
    public void start() {
        refreshLocation();
    }

    @Override
    public void stop() {
        releaseGpsConnection();
    }

    @Override
    public Location getCurrentLocation() {
        // The cached fix is returned even after a failure, so it may be old, and the warning is
        // the only signal.
        if (state == State.CONNECTION_FAILED) {
            ApplicationLog.w(TAG, " no connection");
        }

        return currentLocation;
    }

    @Override
    public void registerLocationUpdateListener(LocationListener locationListener) {
        locationListeners.add(locationListener);
    }

    @Override
    public void registerBiLocationUpdateListener(BiLocationListener locationListener) {
        biLocationListeners.add(locationListener);
    }

    @Override
    public void unregisterLocationUpdateListener(LocationListener locationListener) {
        locationListeners.remove(locationListener);
    }

    @Override
    public void unregisterBiLocationUpdateListener(BiLocationListener locationListener) {
        biLocationListeners.remove(locationListener);
    }

    @Override
    public void unregisterUpdateListener() {
        locationListeners.clear();
        biLocationListeners.clear();
    }
}
