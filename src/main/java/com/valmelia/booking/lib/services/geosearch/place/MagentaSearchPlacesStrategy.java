/*
 * Searches addresses by text pattern and optional coordinates through the web service, which
 * answers with both an original and a corrected result list. Aliases in both lists are corrected
 * against special addresses read through the database helper before the answer is paired with the
 * request. No scheduler is set here, so callers choose the threads, as PlacesSearchStrategy does.
 */
package com.valmelia.booking.lib.services.geosearch.place;

import android.support.v4.util.Pair;

import com.valmelia.booking.lib.model.QueryCorrectionAddress;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.services.geosearch.SearchStrategy;
import com.valmelia.booking.lib.services.merge.AddressCorrector;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.utils.Utilities;

import java.util.ArrayList;

import rx.Observable;

public class MagentaSearchPlacesStrategy implements SearchStrategy<SearchPlaceRequest, QueryCorrectionAddress> {
	private WsClient wsClient;
	private BookingDataBaseHelper bookingDataBaseHelper;

	public MagentaSearchPlacesStrategy(WsClient wsClient, BookingDataBaseHelper bookingDataBaseHelper) {
		this.wsClient = wsClient;
		this.bookingDataBaseHelper = bookingDataBaseHelper;
	}

	@Override
	public Observable<Pair<SearchPlaceRequest, QueryCorrectionAddress>> get(SearchPlaceRequest query) {
		return wsClient.findAddressesWithCorrectionByPatternAsObservable(query.getQuery(), query.getLatitude(), query.getLongitude())
				  .map(queryCorrectionAddress -> {
					  // correctAliases returns nothing, so any change it makes shows up in the
					  // lists of the emitted object itself.
					  correctAddresses(queryCorrectionAddress.getOriginalQueryResult());
					  correctAddresses(queryCorrectionAddress.getCorrectedQueryResult());
					  return new Pair<SearchPlaceRequest, QueryCorrectionAddress>(query, queryCorrectionAddress);
				  });
	}

	/**
	 * A corrector and its provider are built only for a non-empty list, and anew on each call.
	 */
	private void correctAddresses(ArrayList<SpecialAddress> result) {
		if (Utilities.size(result) > 0) {
			AddressCorrector corrector = new AddressCorrector(new SpecialAddressProvider(bookingDataBaseHelper));
			corrector.correctAliases(result);
		}
	}
}
