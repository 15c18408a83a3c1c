/*
 * Wraps the Google Places client in RxJava observables for three lookups: address autocomplete by
 * text, fetching one place's coordinates by id, and listing places around the device's current
 * position. The text search resolves every prediction through the per-place fetch and gathers the
 * results into one list paired with the query. A single session token, created in the constructor,
 * is shared by every autocomplete and fetch request of this singleton. Each observable bridges the
 * client's success and failure listeners to an emitter and fails with a timeout error if it runs
 * too long.
 */
package com.valmelia.booking.lib.services.geosearch.place;

import android.content.Context;
import android.support.v4.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.inject.Inject;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.model.GooglePlace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import rx.Emitter;
import rx.Observable;

@Singleton
public class GooglePlacesManager {
	private static final int TIMEOUT_IN_SEC = 30;
	/**
	 * Half-width in degrees of the bias box; for latitude 48.850 the box runs from 48.847 to
	 * 48.853, and the same applies to longitude.
	 */
	private static final double BOUNDS_RADIUS = 0.003;
	private final AutocompleteSessionToken token;

	private PlacesClient placesClient;
	/**
	 * Fields requested by the fetch and current-place calls; LAT_LNG is needed because both read
	 * getLatLng.
	 */
	private List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.NAME);

	@Inject
	public GooglePlacesManager(Context context) {
		// Places has to be initialized with the configured key before a client can be created.
		Places.initialize(context.getApplicationContext(), Configuration.getInstance().getGoogleApiKey());
		placesClient = Places.createClient(context);
		token = AutocompleteSessionToken.newInstance();
	}

	/**
	 * Emits a single pair once every prediction has been resolved to coordinates; an empty
	 * prediction list yields an empty list, and a failed fetch fails the whole search.
	 */
	public Observable<Pair<SearchPlaceRequest, List<com.valmelia.booking.lib.model.Place>>> get(SearchPlaceRequest query) {
		return Observable.<List<com.google.android.libraries.places.api.model.AutocompletePrediction>>create(emitter -> {
			final FindAutocompletePredictionsRequest.Builder finder = FindAutocompletePredictionsRequest.builder()
					  .setCountry(Configuration.getInstance().getString("country", null))
					  .setTypeFilter(TypeFilter.ADDRESS)
					  .setSessionToken(token)
					  .setQuery(query.getQuery());
			// The bias is added only when both coordinates are present; otherwise the query is
			// unbiased.
			if (query.getLatitude() != null && query.getLongitude() != null) {
				finder.setLocationBias(RectangularBounds.newInstance(new LatLng(query.getLatitude() - BOUNDS_RADIUS, query.getLongitude() - BOUNDS_RADIUS),
						  new LatLng(query.getLatitude() + BOUNDS_RADIUS, query.getLongitude() + BOUNDS_RADIUS)));
			}

			final FindAutocompletePredictionsRequest request = finder.build();

			placesClient.findAutocompletePredictions(request)
					  .addOnSuccessListener((response) -> {
						  // The whole prediction list is emitted once, and then the stream
						  // completes.
						  emitter.onNext(response.getAutocompletePredictions());
						  emitter.onCompleted();
					  })
					  .addOnFailureListener((exception) -> {
						  emitter.onError(exception);
					  });
		}, Emitter.BackpressureMode.LATEST)
				  .flatMapIterable(autocompletePredictions -> autocompletePredictions)
				  .map(autocompletePrediction -> {
					  GooglePlace place = new GooglePlace();
					  place.setId(autocompletePrediction.getPlaceId());
					  // Title and description both receive the full prediction text; passing null
					  // to getFullText asks for no highlight styling.
					  place.setTitle(String.valueOf(autocompletePrediction.getFullText(null)));
					  place.setDescription(String.valueOf(autocompletePrediction.getFullText(null)));
					  return place;
				  })
				  .flatMap(this::get)
				  .map(pair -> (com.valmelia.booking.lib.model.Place) pair.second)
				  .toList()
				  .map(places -> new Pair<>(query, places))
				  .timeout(TIMEOUT_IN_SEC, TimeUnit.SECONDS);
	}

	/**
	 * Emits the untouched input paired with a copy that carries the fetched latitude and
	 * longitude.
	 */
	public Observable<Pair<GooglePlace, GooglePlace>> get(GooglePlace place) {
		return Observable.<Pair<GooglePlace, GooglePlace>>create(emitter -> {
			final FetchPlaceRequest request = FetchPlaceRequest.builder(place.getId(), placeFields)
					  .setSessionToken(token)
					  .build();
			placesClient.fetchPlace(request)
					  .addOnSuccessListener((response) -> {
						  GooglePlace copyPlace = new GooglePlace(place);
								final Place data = response.getPlace();
								copyPlace.setLatitude(data.getLatLng().latitude);
								copyPlace.setLongitude(data.getLatLng().longitude);
								emitter.onNext(new Pair<>(place, copyPlace));
								emitter.onCompleted();
					  })
					  .addOnFailureListener((exception) -> {
						  // Any failure is replaced by a generic error, and the client's exception
						  // is dropped.
						  emitter.onError(new RuntimeException("No results."));
					  });
		}, Emitter.BackpressureMode.LATEST)
				  .timeout(TIMEOUT_IN_SEC, TimeUnit.SECONDS);
	}

	/**
	 * Uses the device's current position rather than any supplied point, and maps each likelihood
	 * to a GooglePlace with id, name, address and coordinates.
	 */
	public Observable<List<com.valmelia.booking.lib.model.Place>> nearbySearch() {
		return Observable.<List<com.valmelia.booking.lib.model.Place>>create(emitter -> {
			final FindCurrentPlaceRequest request =
					  FindCurrentPlaceRequest.builder(placeFields).build();
			placesClient.findCurrentPlace(request).addOnSuccessListener((response) -> {
				List<com.valmelia.booking.lib.model.Place> places = new ArrayList<>(response.getPlaceLikelihoods().size());
				for (PlaceLikelihood placeLikelihood : response.getPlaceLikelihoods()) {
					GooglePlace place = new GooglePlace();
					final Place data = placeLikelihood.getPlace();
					place.setId(data.getId());
					// String.valueOf turns a missing address into the text "null".
					place.setDescription(String.valueOf(data.getAddress()));
					place.setTitle(String.valueOf(data.getName()));
					place.setLatitude(data.getLatLng().latitude);
					place.setLongitude(data.getLatLng().longitude);
					places.add(place);
				}
				emitter.onNext(places);
				emitter.onCompleted();
			})
					  .addOnFailureListener((exception) -> {
						  emitter.onError(new RuntimeException("No results."));
					  });
		}, Emitter.BackpressureMode.LATEST)
				  .timeout(TIMEOUT_IN_SEC, TimeUnit.SECONDS);
	}
}
