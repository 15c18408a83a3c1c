// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps is not served here).
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    /**
     * A fixed zoom cap in this stub; a real map's maximum zoom depends on map type and place.
     */
    static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit in width x height less padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                PointF sw = Mercator.toPoint(bounds.southwest, 0);
                PointF ne = Mercator.toPoint(bounds.northeast, 0);
                double scale = Math.min((width - 2 * padding) / (double) (ne.x - sw.x), (height - 2 * padding) / (double) (sw.y - ne.y));
                float zoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
                LatLng center = Mercator.toLatLng((sw.x + ne.x) / 2, (sw.y + ne.y) / 2, 0);
                // Keeps the current tilt and bearing in this stub; Google Maps' newLatLngBounds
                // sets both to 0.
                return new CameraPosition(center, zoom, current.tilt, current.bearing);
            }
        };
    }
}
