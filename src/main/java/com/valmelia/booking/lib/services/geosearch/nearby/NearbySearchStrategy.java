/*
 * Starts the Google and Magenta nearby searches for one request and hands each result list to the
 * inherited handlers, which feed the inherited subject that get returns. Results can reach that
 * subject after get has returned, since both searches run asynchronously.
 */
package com.valmelia.booking.lib.services.geosearch.nearby;

import android.support.v4.util.Pair;

import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.services.geosearch.AbstractSearchStrategy;
import com.valmelia.booking.lib.services.geosearch.LocationRequest;

import java.util.List;

import rx.Observable;

public class NearbySearchStrategy extends AbstractSearchStrategy<LocationRequest> {
	private GoogleNearbySearchStrategy googleNearbySearchStrategy;
	private MagentaNearbySearchStrategy magentaNearbySearchStrategy;

	public NearbySearchStrategy(GoogleNearbySearchStrategy googleNearbySearchStrategy, MagentaNearbySearchStrategy magentaNearbySearchStrategy) {
		this.googleNearbySearchStrategy = googleNearbySearchStrategy;
		this.magentaNearbySearchStrategy = magentaNearbySearchStrategy;
	}

	@Override
	public Observable<Pair<LocationRequest, List<Place>>> get(LocationRequest query) {
		// Set before either subscription starts, so the inherited field already holds this request
		// when a response arrives.
		request = query;
		// Neither subscription is kept; the two responses arrive on the main thread in either
		// order, and each failure reaches onError on its own.
		googleNearbySearchStrategy.get(request).subscribe(locationRequestListPair -> manageGoogleResponse(locationRequestListPair.second), throwable -> onError(throwable));
		magentaNearbySearchStrategy.get(request).subscribe(locationRequestListPair -> manageMagentaResponse(locationRequestListPair.second), throwable -> onError(throwable));

		return subject;
	}
}
