/*
 * Keeps only those places reported by Google around the device's current position that lie within
 * a fixed distance of the requested point, and emits them paired with the request. The Places
 * lookup is subscribed on the IO scheduler, and the filtering runs there too. Subscribers receive
 * the pair on the Android main thread.
 */
package com.valmelia.booking.lib.services.geosearch.nearby;

import android.location.Location;
import android.support.v4.util.Pair;

import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.services.geosearch.LocationRequest;
import com.valmelia.booking.lib.services.geosearch.SearchStrategy;
import com.valmelia.booking.lib.services.geosearch.place.GooglePlacesManager;
import com.valmelia.booking.lib.services.location.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GoogleNearbySearchStrategy implements SearchStrategy<LocationRequest, List<Place>> {
	/**
	 * Inclusive limit, so a place exactly this far from the request is kept.
	 */
	private static final int MAX_DISTANCE = 300;
	private GooglePlacesManager googlePlacesManager;

	public GoogleNearbySearchStrategy(GooglePlacesManager googlePlacesManager) {
		this.googlePlacesManager = googlePlacesManager;
	}

	@Override
	public Observable<Pair<LocationRequest, List<Place>>> get(LocationRequest request) {
		return googlePlacesManager.nearbySearch()
				  .subscribeOn(Schedulers.io())
				  .map(places -> {
					  List<Place> result = new ArrayList<>();
					  for (Place place: places) {
						  // Coordinates are wrapped in Location objects so LocationHelper.distance
						  // can compare them; the provider string only labels the objects.
						  Location placeLocation = new Location("gps");
						  placeLocation.setLatitude(place.getLatitude());
						  placeLocation.setLongitude(place.getLongitude());
						  Location requestLocation = new Location("gps");
						  requestLocation.setLatitude(request.getLatitude());
						  requestLocation.setLongitude(request.getLongitude());
						  if (LocationHelper.distance(placeLocation, requestLocation) <= MAX_DISTANCE) {
							  result.add(place);
						  }
					  }
					  // When no place is close enough, an empty list is emitted rather than an
					  // error.
					  return new Pair<>(request, result);
				  })
				  .observeOn(AndroidSchedulers.mainThread());
	}
}
