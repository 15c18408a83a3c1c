// Stand-in for the Places SDK entry point (the Places SDK for this support-library era is not served here).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    /**
     * Keeps only the key; the context, which the Places SDK uses to set itself up, is ignored.
     */
    public static synchronized void initialize(Context context, String key) {
        apiKey = key;
    }

    /** The client has no Places server to reach, so every call fails as the SDK does offline. */
    public static synchronized PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient() {
            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
                return offline();
            }

            @Override
            public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
                return offline();
            }

            @Override
            public Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request) {
                return offline();
            }
        };
    }

    private static <T> Task<T> offline() {
        // No request is read, and the returned task has already failed before any listener is
        // added.
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR, "No Places server is reachable.")));
    }
}
