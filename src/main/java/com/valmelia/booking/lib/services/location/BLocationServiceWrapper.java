/*
 * Exposes one process-wide location helper through the static init and getInstance methods,
 * forwarding every ILocationHelper call to a GooglePlayServicesBasedLocationHelper that it builds.
 * init must run before getInstance, which returns null until then, and a second init replaces the
 * instance with one holding a new helper. Only getCurrentLocation adds behaviour of its own: it
 * logs a warning when no location is known.
 */
package com.valmelia.booking.lib.services.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.utils.StringUtilities;

@Deprecated
public class BLocationServiceWrapper implements ILocationHelper {

    private static ILocationHelper ourInstance;

    private ILocationHelper locationHelper;

    public static void init(Context context) {
        // The application context is passed so the static instance keeps no activity or other
        // short-lived context alive for the life of the process.
        ourInstance = new BLocationServiceWrapper(context.getApplicationContext());
    }

    public static ILocationHelper getInstance() {
        return ourInstance;
    }

    private BLocationServiceWrapper(Context context) {
        locationHelper = new GooglePlayServicesBasedLocationHelper(context);
    }

    @Override
    public void start() {
        locationHelper.start();
    }

    @Override
    public void stop() {
        locationHelper.stop();
    }

    @Override
    public Location getCurrentLocation() {
        Location location = locationHelper.getCurrentLocation();
        // The null is still returned to the caller; the warning only records that no fix has been
        // received or seeded yet.
        if (location == null) {
            ApplicationLog.w(StringUtilities.tag(getClass()), "Navigation service cannot obtain actual location");
        }
        return location;
    }

    @Override
    public void registerLocationUpdateListener(LocationListener locationListener) {
        locationHelper.registerLocationUpdateListener(locationListener);
    }

    @Override
    public void registerBiLocationUpdateListener(BiLocationListener locationListener) {
        locationHelper.registerBiLocationUpdateListener(locationListener);
    }

    @Override
    public void unregisterLocationUpdateListener(LocationListener locationListener) {
        locationHelper.unregisterLocationUpdateListener(locationListener);
    }

    @Override
    public void unregisterBiLocationUpdateListener(BiLocationListener locationListener) {
        locationHelper.unregisterBiLocationUpdateListener(locationListener);
    }

    @Override
    public void unregisterUpdateListener() {
        locationHelper.unregisterUpdateListener();
    }
}
