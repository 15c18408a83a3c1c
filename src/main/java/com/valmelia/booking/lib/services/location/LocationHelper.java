/*
 * Static helpers giving the distance in meters between two points and the initial bearing from one
 * point to the other.
 */
package com.valmelia.booking.lib.services.location;

import android.location.Location;

public class LocationHelper {

    public static float distance(Location location1, Location location2) {
        return location1.distanceTo(location2);
    }

    // Haversine formula, result in meters
    public static float distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLon = Math.toRadians(longitude2 - longitude1);
        double halfLat = dLat / 2.0;
        double a = Math.sin(halfLat) * Math.sin(halfLat);
        double cosProduct = Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2));
        double halfLon = dLon / 2.0;
        a = a + cosProduct * Math.sin(halfLon) * Math.sin(halfLon);
        // Uses an Earth radius of 6,371 km: for two points one degree of latitude apart on the
        // same meridian, a is about 7.6e-5 and the result is about 111,195 m.
        return (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0 * 6.371E06);
    }

    public static float heading(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLon = longitude2 - longitude1;
        double y = Math.sin(dLon) * Math.cos(latitude2);
        double x = Math.cos(latitude1) * Math.sin(latitude2) - Math.sin(latitude1)
                * Math.cos(latitude2) * Math.cos(dLon);
        // The inputs reach sin and cos unconverted, so they are read as radians; the atan2 angle
        // is shifted into [0, 360), so -90 becomes 270.
        double bearingAngle = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        return (float) bearingAngle;
    }

}
