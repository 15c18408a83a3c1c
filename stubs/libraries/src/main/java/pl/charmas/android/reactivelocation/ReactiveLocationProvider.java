// Stand-in for android-reactive-location's ReactiveLocationProvider (not served here).
package pl.charmas.android.reactivelocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import rx.Emitter;
import rx.Observable;

/**
 * Reads Android's LocationManager instead of the fused provider.
 */
@SuppressLint("MissingPermission")
public class ReactiveLocationProvider {
    private final LocationManager locationManager;

    public ReactiveLocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Emits the newest fix any enabled provider holds, or completes empty when there is none. */
    public Observable<Location> getLastKnownLocation() {
        return Observable.fromCallable(() -> {
            Location newest = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            return newest;
        }).filter(location -> location != null);
    }

    /** Emits each fix from the enabled providers, passive one aside, at most once per fastest interval, up to the request's number of updates. */
    public Observable<Location> getUpdatedLocation(LocationRequest request) {
        return Observable.<Location>create(emitter -> {
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    emitter.onNext(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            emitter.setCancellation(() -> locationManager.removeUpdates(listener));
            for (String provider : locationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    locationManager.requestLocationUpdates(provider, request.getFastestInterval(),
                            request.getSmallestDisplacement(), listener, Looper.getMainLooper());
                }
            }
        }, Emitter.BackpressureMode.BUFFER).take(request.getNumUpdates());
    }
}
