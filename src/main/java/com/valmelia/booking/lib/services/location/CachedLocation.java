/*
 * Pairs a location with the time it was stored, by default the current wall clock, so callers can
 * reject it once it is older than a given age.
 */
package com.valmelia.booking.lib.services.location;

import android.location.Location;

class CachedLocation {

    private final Location location;
    private final long timestamp;

    public CachedLocation(Location location) {
        this(location, System.currentTimeMillis());
    }

    public CachedLocation(Location location, long timestamp) {
        this.location = location;
        this.timestamp = timestamp;
    }

    public Location getLocation() {
        return location;
    }

    public Location getLocation(long timeInMillis) {
        return isStale(timeInMillis) ? null : location;
    }

    /**
     * Stale when there is no location or the age limit has passed: stored at 1000 with a limit of
     * 500, it is stale at 1600 because 1500 < 1600.
     */
    public boolean isStale(long timeInMillis) {
        return location == null || timestamp + timeInMillis < System.currentTimeMillis();
    }
}
