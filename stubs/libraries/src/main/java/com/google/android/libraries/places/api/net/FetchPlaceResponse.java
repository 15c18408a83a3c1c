// Stand-in for the Places SDK's FetchPlaceResponse (the Places SDK for this support-library era is not served here).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public abstract class FetchPlaceResponse {
    public abstract Place getPlace();
}
