// Part of the Google Maps stand-in (play-services-maps is not served here).
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The map fragment's view, a plain surface that turns drags into camera moves and taps into clicks.
 */
@SuppressLint("ViewConstructor")
final class MapSurface extends View {
    private final GoogleMap map;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundColor(0xFFE5E3DF);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags and taps are handled; unlike the library's map view there is no
        // pinch or double-tap zoom, rotation or tilt, whatever UiSettings says.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                map.stopAnimation();
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging |= Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop;
                if (dragging) {
                    map.scrollBy(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.notifyCameraIdle();
                } else {
                    map.onTap(event.getX(), event.getY(), getWidth(), getHeight());
                }
                break;
            default:
                break;
        }
        return true;
    }
}
