/*
 * Keeps one map marker per vehicle in step with successive vehicle lists. Each render call adds
 * markers for unseen ids and animates known ones toward their new position and heading on the
 * main-thread handler. Markers whose vehicle is missing from two consecutive calls are removed.
 * Each marker carries a MarkerTag holding its vehicle id and its stopped and animated flags, and
 * mMarkers lists the markers this renderer has added and not yet removed.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Inject;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.services.location.LocationHelper;
import com.valmelia.booking.lib.ui.MapUtilities;
import com.valmelia.booking.lib.utils.googlemap.AnimatedMarkerTag;
import com.valmelia.booking.lib.utils.googlemap.MarkerAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;

public class VehicleMapRenderer {

    /**
     * Length of each marker animation: 10,000 ms.
     */
    private static final long DURATION = TimeUnit.SECONDS.toMillis(10);

    private final MapUtilities mapUtilities;
    private List<Marker> mMarkers;
    private Handler mHandler;

    @Inject
    public VehicleMapRenderer(Context ctx, MapUtilities mapUtilities) {
        // The handler is bound to the main looper, so animation steps run on the UI thread.
        mHandler = new Handler(ctx.getMainLooper());
        this.mapUtilities = mapUtilities;
        this.mMarkers = new ArrayList<>();
    }

    public void render(GoogleMap googleMap, List<VehicleInfo> vehicles) {

        // Starts as every tracked marker; markers matched to a vehicle are struck off below,
        // leaving those whose vehicle is absent.
        List<Marker> markersToRemove = new ArrayList<>(mMarkers);

        for (VehicleInfo vehicle : vehicles) {

            // A linear search by vehicle id through the tracked markers, repeated for each vehicle
            // in the list.
            Marker marker = CollectionUtils.find(mMarkers, vehicleMarker -> ((MarkerTag) vehicleMarker.getTag()).id == vehicle.id);

            LatLng latLng = new LatLng(vehicle.latitude, vehicle.longitude);

            MarkerTag markerTag = new MarkerTag(vehicle.id);
            float heading = mapUtilities.getFixedHeading(vehicle.heading);
            if (marker == null) {
                // Adding new marker
                MarkerOptions markerOptions = new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .position(latLng)
                        .rotation(heading)
                        .icon(mapUtilities.getVehicleMarkerIcon(heading));
                marker = googleMap.addMarker(markerOptions);
                marker.setTag(markerTag);
                mMarkers.add(marker);
            } else {
                // When the stored rotation differs from the new heading, the marker is first
                // turned to the bearing from its old position to the new one; the animation call
                // below receives the reported heading.
                if (Float.compare(marker.getRotation(), heading) != 0) {
                    marker.setRotation(LocationHelper.heading(
                            marker.getPosition().latitude, marker.getPosition().longitude,
                            latLng.latitude, latLng.longitude));
                }
                marker.setIcon(mapUtilities.getVehicleMarkerIcon(heading));
                MarkerAnimation.animateRotatingCarMarker(mHandler, marker, latLng, DURATION, heading);
                markersToRemove.remove(marker);
            }
            ((MarkerTag) marker.getTag()).stopped = false;
        }

        for (Marker markerToRemove : markersToRemove) {
            MarkerTag markerTag = (MarkerTag) markerToRemove.getTag();
            // The first absence only sets the flag, and the second removes the marker from both
            // the list and the map. For example, a vehicle present in call 1 and missing from
            // calls 2 and 3 is flagged in call 2 and removed in call 3, unless it reappears in
            // call 2.
            if (markerTag.stopped) {
                mMarkers.remove(markerToRemove);
                markerToRemove.remove();
            } else {
                markerTag.stopped = true;
            }
        }
    }

    /**
     * Per-marker state; the animated flag is set and read through the AnimatedMarkerTag interface.
     */
    private static class MarkerTag implements AnimatedMarkerTag {

        long id;
        boolean animated;
        boolean stopped;

        public MarkerTag(long id) {
            this.id = id;
            stopped = false;
        }

        @Override
        public void setAnimated(boolean animated) {
            this.animated = animated;
        }

        @Override
        public boolean isAnimated() {
            return animated;
        }
    }
}
