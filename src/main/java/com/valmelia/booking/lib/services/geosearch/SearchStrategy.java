/*
 * Runs a location request and emits its result paired with the request that produced it.
 */
package com.valmelia.booking.lib.services.geosearch;

import android.support.v4.util.Pair;

import rx.Observable;

public interface SearchStrategy<R extends LocationRequest, T> {

    Observable<Pair<R, T>> get(R typedRequest);

}
