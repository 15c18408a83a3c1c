/*
 * Pairs a list-search strategy with a single-place strategy behind two get overloads, and can be
 * built only through its two factory methods. The Google searcher runs the combined Google and
 * Magenta search for requests and resolves GooglePlace items through Google. The Magenta searcher
 * only searches, yielding QueryCorrectionAddress results. Each get call hands its argument
 * straight to the matching strategy.
 */
package com.valmelia.booking.lib.services.geosearch;

import android.support.v4.util.Pair;

import com.valmelia.booking.lib.model.GooglePlace;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.QueryCorrectionAddress;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.geosearch.place.GooglePlacesManager;
import com.valmelia.booking.lib.services.geosearch.place.GoogleSearchPlaceStrategy;
import com.valmelia.booking.lib.services.geosearch.place.MagentaSearchPlacesStrategy;
import com.valmelia.booking.lib.services.geosearch.place.PlacesSearchStrategy;
import com.valmelia.booking.lib.services.geosearch.place.SearchPlaceRequest;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;

import java.util.List;

import rx.Observable;

public class SearchPlacesManager<Result, Item> {

    private SearchStrategy<SearchPlaceRequest, Result> searchStrategy;

    private SearchPlaceStrategy<Item> searchPlaceStrategy;

    private SearchPlacesManager(SearchStrategy<SearchPlaceRequest, Result> searchStrategy,
                                SearchPlaceStrategy<Item> searchPlaceStrategy) {
        this.searchStrategy = searchStrategy;
        this.searchPlaceStrategy = searchPlaceStrategy;
    }

    public static SearchPlacesManager<List<Place>, GooglePlace> createGoogleSearcher(GooglePlacesManager googlePlacesManager,
                                                                                    WsClient wsClient, BookingDataBaseHelper dataBaseHelper) {
        return new SearchPlacesManager<>(new PlacesSearchStrategy(googlePlacesManager,
                new MagentaSearchPlacesStrategy(wsClient, dataBaseHelper)),
                new GoogleSearchPlaceStrategy(googlePlacesManager));
    }

    public static SearchPlacesManager<QueryCorrectionAddress, SpecialAddress> createMagentaSearcher(WsClient wsClient, BookingDataBaseHelper dataBaseHelper) {
        // No place strategy is supplied, so get(Item) on this searcher throws a
        // NullPointerException.
        return new SearchPlacesManager<>(new MagentaSearchPlacesStrategy(wsClient, dataBaseHelper), null);
    }

    /**
     * A call whose argument is statically a SearchPlaceRequest resolves to this overload rather
     * than get(Item).
     */
    public Observable<Pair<SearchPlaceRequest, Result>> get(SearchPlaceRequest request) {
        return searchStrategy.get(request);
    }

    public Observable<Pair<Item, Item>> get(Item place) {
        return searchPlaceStrategy.get(place);
    }
}
