package com.valmelia.booking.lib.utils.googlemap;

/**
 * Marker tag that tells MarkerAnimation whether the marker is being moved.
 */
public interface AnimatedMarkerTag {

    boolean isAnimated();

    void setAnimated(boolean animated);
}
