// Stand-in for the Places SDK's FindCurrentPlaceResponse (the Places SDK for this support-library era is not served here).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.PlaceLikelihood;

import java.util.List;

public abstract class FindCurrentPlaceResponse {
    public abstract List<PlaceLikelihood> getPlaceLikelihoods();
}
