/*
 * Resolves a GooglePlace through the manager's fetch, running it on the IO scheduler and
 * delivering the pair of original place and coordinate-filled copy on the main thread.
 */
package com.valmelia.booking.lib.services.geosearch.place;

import android.support.v4.util.Pair;

import com.valmelia.booking.lib.model.GooglePlace;
import com.valmelia.booking.lib.services.geosearch.SearchPlaceStrategy;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoogleSearchPlaceStrategy implements SearchPlaceStrategy<GooglePlace> {
	private GooglePlacesManager googlePlacesManager;

	public GoogleSearchPlaceStrategy(GooglePlacesManager googlePlacesManager) {
		this.googlePlacesManager = googlePlacesManager;
	}

	@Override
	public Observable<Pair<GooglePlace, GooglePlace>> get(GooglePlace query) {
		return googlePlacesManager.get(query)
				  .subscribeOn(Schedulers.io())
				  .observeOn(AndroidSchedulers.mainThread());
	}
}
