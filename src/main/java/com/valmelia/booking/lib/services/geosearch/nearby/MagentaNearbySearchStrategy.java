/*
 * Looks up addresses at the request's coordinates through the web service client and turns each
 * one into a Place, emitting them paired with the request. The call is subscribed on the IO
 * scheduler and delivered on the main thread, like the Google nearby strategy, so the combining
 * strategy receives both on the same thread.
 */
package com.valmelia.booking.lib.services.geosearch.nearby;

import android.support.v4.util.Pair;

import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AddressPlace;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.geosearch.LocationRequest;
import com.valmelia.booking.lib.services.geosearch.SearchStrategy;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MagentaNearbySearchStrategy implements SearchStrategy<LocationRequest, List<Place>> {
	private WsClient wsClient;

	public MagentaNearbySearchStrategy(WsClient wsClient) {
		this.wsClient = wsClient;
	}

	@Override
	public Observable<Pair<LocationRequest, List<Place>>> get(LocationRequest request) {
		return wsClient.findAddressesByPointAsObservable(request.getLatitude(), request.getLongitude())
				  .subscribeOn(Schedulers.io())
				  .map(addresses -> {
					  // Sized to the address count; one AddressPlace per address in the service's
					  // order, with no distance filtering here.
					  List<Place> places = new ArrayList<>(addresses.size());
					  for (Address address: addresses) {
						  places.add(new AddressPlace(address));
					  }
					  return new Pair<LocationRequest, List<Place>>(request, places);
				  })
				  .observeOn(AndroidSchedulers.mainThread());
	}
}
