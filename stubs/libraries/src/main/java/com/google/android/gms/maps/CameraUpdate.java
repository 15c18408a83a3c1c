// Stand-in for Google Maps' CameraUpdate (play-services-maps is not served here): turns the current camera into the next one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current);
}
