/*
 * Runs the Google autocomplete search and the Magenta pattern search for the same query at once on
 * the IO scheduler. Each result list is passed to the inherited handlers on the main thread, and
 * get returns the inherited subject.
 */
package com.valmelia.booking.lib.services.geosearch.place;

import android.support.v4.util.Pair;

import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.services.geosearch.AbstractSearchStrategy;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PlacesSearchStrategy extends AbstractSearchStrategy<SearchPlaceRequest> {
	private GooglePlacesManager googlePlacesManager;
	private MagentaSearchPlacesStrategy magentaSearchPlacesStrategy;

	public PlacesSearchStrategy(GooglePlacesManager googlePlacesManager, MagentaSearchPlacesStrategy magentaSearchPlacesStrategy) {
		this.googlePlacesManager = googlePlacesManager;
		this.magentaSearchPlacesStrategy = magentaSearchPlacesStrategy;
	}

	@Override
	public Observable<Pair<SearchPlaceRequest, List<Place>>> get(SearchPlaceRequest query) {
		// Set before the searches start, so the field already holds this query when a response
		// arrives.
		request = query;
		googlePlacesManager.get(query)
				  .subscribeOn(Schedulers.io())
				  .observeOn(AndroidSchedulers.mainThread())
				  .subscribe(searchPlaceRequestListPair -> manageGoogleResponse(searchPlaceRequestListPair.second), throwable -> onError(throwable));
		
		magentaSearchPlacesStrategy.get(query)
				  .subscribeOn(Schedulers.io())
				  .observeOn(AndroidSchedulers.mainThread())
				  .subscribe(queryCorrectionAddressPair -> manageMagentaResponse(queryCorrectionAddressPair.second.getOriginalQueryResult()), throwable -> onError(throwable));

		return subject;
	}
}
