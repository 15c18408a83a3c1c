/*
 * Merges place lists from two providers, Google and Magenta, into one list and publishes it with
 * the request once both have reported. Magenta results go to the front and Google results to the
 * end, whatever order they arrive in. A failed provider still counts toward the two, unless its
 * error is a network error, which ends the subject with onError.
 */
package com.valmelia.booking.lib.services.geosearch;

import android.support.v4.util.Pair;

import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.model.Place;

import java.util.LinkedList;
import java.util.List;

import rx.subjects.BehaviorSubject;

public abstract class AbstractSearchStrategy<R extends LocationRequest> implements SearchStrategy<R, List<Place>> {

    private static final int DATA_PROVIDERS_COUNT = 2;

    protected R request;

    protected BehaviorSubject<Pair<R, List<Place>>> subject = BehaviorSubject.create();
    private List<Place> response = new LinkedList<>();
    protected int processedDataProviders;


    protected void manageGoogleResponse(List<? extends Place> googleResponse) {
        response.addAll(googleResponse);
        manage();
    }

    protected void manageMagentaResponse(List<? extends Place> magentaResponse) {
        response.addAll(0, magentaResponse);
        manage();
    }

    protected void onError(Throwable e) {
        if (e instanceof CommunicationException && ((CommunicationException) e).isNetworkError()) {
            subject.onError(e);
        } else {
            manage();
        }
    }

    private void manage() {
        // Emits only when the count reaches exactly 2; any later call increments the count but
        // emits nothing.
        processedDataProviders++;
        if (processedDataProviders == DATA_PROVIDERS_COUNT) {
            subject.onNext(new Pair<>(request, response));
        }
    }
}
