package com.valmelia.booking.lib.services.location;

import android.location.Location;

/**
 * Location listener that also receives the previous fix, which is null before the first one.
 */
public interface BiLocationListener {

    void onLocationChanged(Location lastLocation, Location currentLocation);
}
