package com.valmelia.booking.lib.utils;

/**
 * A point on the map.
 */
public class Coordinates {

    /**
     * Points closer than this in both latitude and longitude count as the same place; 0.00001
     * degrees is about one metre.
     */
    private static final double ALMOST_EQUALS_DELTA = 0.00001;

    private final double latitude;
    private final double longitude;

    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * False for null.
     */
    public boolean almostEquals(Coordinates other) {
        return other != null
                && Math.abs(latitude - other.latitude) < ALMOST_EQUALS_DELTA
                && Math.abs(longitude - other.longitude) < ALMOST_EQUALS_DELTA;
    }
}
