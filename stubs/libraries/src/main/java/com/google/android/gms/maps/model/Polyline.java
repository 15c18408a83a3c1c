// Stand-in for Google Maps' Polyline (play-services-maps is not served here): a line kept by its map's polyline list.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
    }

    public void remove() {
        owner.remove(this);
    }
}
