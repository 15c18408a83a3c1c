// Stand-in for the Places SDK's PlaceLikelihood (the Places SDK for this support-library era is not served here).
package com.google.android.libraries.places.api.model;

public abstract class PlaceLikelihood {
    public abstract Place getPlace();
}
