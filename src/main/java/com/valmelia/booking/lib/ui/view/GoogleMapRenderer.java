/*
 * Draws a ride on a GoogleMap: a route polyline, small stop pins, a pickup pin and an animated
 * vehicle marker. The markers and the polyline are kept in fields so later calls can replace or
 * remove them. Both render methods also fit their bounds around the pickup, driver and stop
 * positions already shown. renderRoute and renderStops return a RenderResult with the new markers,
 * the bounds to frame and, for routes, the polyline options. Each clear method removes one kind of
 * drawing.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.MapPoint;
import com.valmelia.booking.lib.services.location.LocationHelper;
import com.valmelia.booking.lib.ui.MapUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.googlemap.MarkerAnimation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleMapRenderer {
    /**
     * Length of each driver-marker animation: 5 seconds, in milliseconds.
     */
    private static final long DURATION = TimeUnit.SECONDS.toMillis(5);

    private Context context;
    private MapUtilities mapUtilities;
    /**
     * Stop markers from the latest renderStops; the next call removes them before adding new ones.
     */
    private List<Marker> stopMarkers = new ArrayList<>();
    private Marker pickupMarker;
    private Marker driverMarker;
    private Polyline routePolyline;
    /**
     * Posts to the main looper and is passed to MarkerAnimation for the driver marker.
     */
    private Handler mHandler;

    @Inject
    public GoogleMapRenderer(Context context, MapUtilities mapUtilities) {
        this.context = context;
        this.mapUtilities = mapUtilities;
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * The returned marker list is always empty. The bounds include every route point plus the
     * pickup, driver and current stop markers. LatLngBounds.Builder.build throws when nothing was
     * included, so at least one of these must exist.
     */
    public RenderResult renderRoute(List<LatLng> polylinePoints, GoogleMap map) {
        List<Marker> markers = new LinkedList<>();
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

        TypedValue outValue = new TypedValue();
        // The width is read as a raw float from the resource and is not converted to pixels.
        context.getResources().getValue(R.dimen.map_polyline_width, outValue, true);
        float width = outValue.getFloat();
        PolylineOptions polylineOptions = new PolylineOptions().color(getFinalRouteColor()).width(width);

        for (LatLng latLng : polylinePoints) {
            boundsBuilder.include(latLng);
            polylineOptions.add(latLng);
        }
        includeDriverAndPickupMarkers(boundsBuilder);
        for (Marker stop : stopMarkers) {
            boundsBuilder.include(stop.getPosition());
        }

        // Only this newest polyline is tracked; one drawn by an earlier call without clearRoute
        // stays on the map.
        routePolyline = map.addPolyline(polylineOptions);

        return new RenderResult(markers, boundsBuilder.build(), polylineOptions);
    }

    private int getFinalRouteColor() {
        int baseColor = ContextCompat.getColor(context, R.color.color_route_polyline);
        // Keeps the resource hue but sets alpha to 153 of 255, about 60% opaque.
        return Color.argb(153, Color.red(baseColor), Color.green(baseColor),
                Color.blue(baseColor));
    }

    /**
     * Replaces all earlier stop markers. The bounds cover the new stops plus the pickup and driver
     * markers, and are null when there is none of these.
     */
    public RenderResult renderStops(GoogleMap map, List<LatLng> stopPoints) {
        List<Marker> markers = new LinkedList<>();
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        renderStopPoints(map, stopPoints, markers, boundsBuilder);
        includeDriverAndPickupMarkers(boundsBuilder);
        // Returning null avoids calling build with no points, which would throw.
        LatLngBounds bounds = stopPoints.isEmpty() && pickupMarker == null && driverMarker == null
                ? null : boundsBuilder.build();
        return new RenderResult(markers, bounds, null);
    }

    private void includeDriverAndPickupMarkers(LatLngBounds.Builder boundsBuilder) {
        if (pickupMarker != null) {
            boundsBuilder.include(pickupMarker.getPosition());
        }
        if (driverMarker != null) {
            boundsBuilder.include(driverMarker.getPosition());
        }
    }

    private void renderStopPoints(GoogleMap map, List<LatLng> stopPoints, List<Marker> markers,
            LatLngBounds.Builder boundsBuilder) {
        // The bitmap is made once per call and shared by every new stop marker.
        Drawable stop = ContextCompat.getDrawable(context, R.drawable.map_pin_small);
        Bitmap stopBitmap = Utilities.getBitmapFromDrawable(stop);
        clearStopMarkers();

        for (LatLng stopPoint : stopPoints) {
            addStopMarker(map, markers, boundsBuilder, stopBitmap, stopPoint);
        }
    }

    private void clearStopMarkers() {
        for (Marker stopMarker : stopMarkers) {
            stopMarker.remove();
        }
        stopMarkers.clear();
    }

    private void addStopMarker(GoogleMap map, List<Marker> markers, LatLngBounds.Builder boundsBuilder,
            Bitmap stopBitmap, LatLng stopPoint) {
        boundsBuilder.include(stopPoint);
        // The centered anchor puts the middle of the pin image on the stop.
        Marker stopMarker = map.addMarker(new MarkerOptions()
                .anchor(.5f, .5f)
                .position(stopPoint)
                .icon(BitmapDescriptorFactory.fromBitmap(stopBitmap)));
        markers.add(stopMarker);
        stopMarkers.add(stopMarker);
    }
    /**
     * pickupLat and pickupLng are unboxed, so they must not be null; a null driver position only
     * skips the driver marker.
     */
    public void addMarkers(GoogleMap map, MapPoint driverPosition, Double pickupLat, Double pickupLng, Bitmap pickupBitmap){
        addDriverMarker(map, driverPosition);
        addPickupMarker(map, pickupBitmap, pickupLat, pickupLng);
    }

    public void addDriverMarker(GoogleMap map, MapPoint driverPosition) {
        if (driverPosition == null) {
            return;
        }
        LatLng latLng = new LatLng(driverPosition.getLatitude(), driverPosition.getLongitude());
        float fixedHeading = mapUtilities.getFixedHeading(driverPosition.getHeading());
        if (driverMarker == null){
            driverMarker = map.addMarker(new MarkerOptions()
                    .anchor(.5f, .5f)
                    .position(latLng)
                    .rotation(fixedHeading)
                    .icon(mapUtilities.getVehicleMarkerIcon(fixedHeading)));
        }else {
            // If the stored rotation differs from the new heading, the marker is first turned to
            // LocationHelper.heading from its old position to the new one. MarkerAnimation then
            // gets the new position, DURATION and fixedHeading.
            if (Float.compare(driverMarker.getRotation(), fixedHeading) != 0) {
                driverMarker.setRotation(LocationHelper.heading(driverMarker.getPosition().latitude, driverMarker.getPosition().longitude, latLng.latitude, latLng.longitude));
            }
            driverMarker.setIcon(mapUtilities.getVehicleMarkerIcon(fixedHeading));
            MarkerAnimation.animateRotatingCarMarker(mHandler, driverMarker, latLng, DURATION, fixedHeading);
        }
    }

    private void addPickupMarker(GoogleMap map, Bitmap pickupBitmap, double pickupMarkerLat, double pickupMarkerLng) {
        LatLng latLng = new LatLng(pickupMarkerLat, pickupMarkerLng);
        // Every call adds a new marker and overwrites the field without removing the earlier
        // pickup marker. The anchor puts the bottom-centre of the bitmap on the coordinate.
        pickupMarker = map.addMarker(new MarkerOptions()
                .anchor(.5f, 1f)
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(pickupBitmap))
                .visible(true));
    }

    /**
     * Removes only the pickup marker; the driver marker and route have their own clear calls, and
     * stops are replaced by renderStops.
     */
    public void clearMap(){
        clearPickupMarker();
    }

    private void clearPickupMarker() {
        if (pickupMarker != null) {
            pickupMarker.remove();
            pickupMarker = null;
        }
    }

    public void clearDriverMarker() {
        if (driverMarker != null) {
            driverMarker.remove();
            driverMarker = null;
        }
    }

    public void clearRoute(){
        if (routePolyline != null){
            routePolyline.remove();
        }
    }

    /**
     * Result of one render call: markers is empty for routes, polylineOptions is null for stops,
     * and bounds may be null for stops.
     */
    public static class RenderResult {
        private List<Marker> markers;
        private LatLngBounds bounds;
        private PolylineOptions polylineOptions;

        private RenderResult(List<Marker> markers, LatLngBounds bounds, PolylineOptions polylineOptions) {
            this.markers = markers;
            this.bounds = bounds;
            this.polylineOptions = polylineOptions;
        }

        public List<Marker> getMarkers() {
            return markers;
        }

        public LatLngBounds getBounds() {
            return bounds;
        }

        public PolylineOptions getPolylineOptions() {
            return polylineOptions;
        }
    }

}
