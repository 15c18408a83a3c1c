// Part of the Google Maps stand-in (play-services-maps is not served here): Web Mercator pixel maths.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;

final class Mercator {
    private Mercator() {
    }

    /** Width of the whole world in pixels at the given zoom (256 dp tiles). */
    static double worldSize(float zoom) {
        return 256 * Resources.getSystem().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    static PointF toPoint(LatLng latLng, float zoom) {
        double size = worldSize(zoom);
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new PointF((float) ((latLng.longitude + 180) / 360 * size), (float) (y * size));
    }

    static LatLng toLatLng(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new LatLng(latitude, x / size * 360 - 180);
    }
}
