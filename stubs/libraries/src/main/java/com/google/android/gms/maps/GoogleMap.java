// Stand-in for Google Maps' GoogleMap (play-services-maps is not served here).
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, lines, camera, padding and UI settings in memory, runs camera callbacks and click listeners; it
 * draws no map tiles.
 */
public final class GoogleMap {
    private static final int DEFAULT_ANIMATION_MS = 300;
    private static final int MARKER_TOUCH_RADIUS_DP = 24;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private boolean indoorEnabled = true;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        cameraPosition = update.apply(cameraPosition);
        handler.post(this::notifyCameraIdle);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    /** The camera reaches its new position when the duration has passed; a later move or a touch cancels it. */
    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        stopAnimation();
        pendingCallback = callback;
        // The camera stays where it is for the whole duration and then jumps to its target, unlike
        // the library, which moves it smoothly through the positions in between.
        pendingAnimation = () -> {
            pendingAnimation = null;
            pendingCallback = null;
            cameraPosition = update.apply(cameraPosition);
            if (callback != null) {
                callback.onFinish();
            }
            notifyCameraIdle();
        };
        handler.postDelayed(pendingAnimation, durationMs);
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    void stopAnimation() {
        if (pendingAnimation != null) {
            handler.removeCallbacks(pendingAnimation);
            pendingAnimation = null;
            CancelableCallback callback = pendingCallback;
            pendingCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    void notifyCameraIdle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    /** Moves the camera by a drag of (dx, dy) pixels, if scroll gestures are on. */
    void scrollBy(float dx, float dy) {
        if (uiSettings.isScrollGesturesEnabled()) {
            PointF center = Mercator.toPoint(cameraPosition.target, cameraPosition.zoom);
            cameraPosition = new CameraPosition(Mercator.toLatLng(center.x + dx, center.y + dy, cameraPosition.zoom),
                    cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
        }
    }

    /** A tap at (x, y) on a view of the given size goes to the top marker under it, or else to the map. */
    void onTap(float x, float y, int width, int height) {
        float zoom = cameraPosition.zoom;
        PointF center = Mercator.toPoint(cameraPosition.target, zoom);
        double px = center.x + x - (padding[0] + width - padding[2]) / 2f;
        double py = center.y + y - (padding[1] + height - padding[3]) / 2f;
        float radius = MARKER_TOUCH_RADIUS_DP * Resources.getSystem().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF point = Mercator.toPoint(marker.getPosition(), zoom);
            if (marker.isVisible() && Math.hypot(point.x - px, point.y - py) <= radius) {
                if (onMarkerClickListener != null) {
                    // The listener's return value is ignored in this stub; in the library, false
                    // lets the default behaviour run, which moves the camera to the marker and
                    // opens its info window.
                    onMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(Mercator.toLatLng(px, py, zoom));
        }
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
