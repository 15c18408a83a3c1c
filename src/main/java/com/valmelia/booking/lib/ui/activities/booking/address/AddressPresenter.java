/*
 * Drives the address-picking screen. init wires the location service, place manager, WsClient and
 * a database-backed provider, then loadSpecialAddresses reads recent, favourite and meeting-place
 * addresses off the main thread and pushes them to the view state. Nearby places come from a
 * search strategy chosen by a properties flag. They are requested either directly or from location
 * callbacks through the inner listener, and a request field discards answers to superseded
 * requests. The scan field is shared between setScan and the listener to force one reload. init
 * must run before any loading method, since it sets every collaborator they use.
 */
package com.valmelia.booking.lib.ui.activities.booking.address;

import android.location.Location;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.services.geosearch.LocationRequest;
import com.valmelia.booking.lib.services.geosearch.SearchStrategy;
import com.valmelia.booking.lib.services.geosearch.nearby.GoogleNearbySearchStrategy;
import com.valmelia.booking.lib.services.geosearch.nearby.MagentaNearbySearchStrategy;
import com.valmelia.booking.lib.services.geosearch.nearby.NearbySearchStrategy;
import com.valmelia.booking.lib.services.geosearch.place.GooglePlacesManager;
import com.valmelia.booking.lib.services.location.BLocationServiceWrapper;
import com.valmelia.booking.lib.services.location.BiLocationListener;
import com.valmelia.booking.lib.services.location.LocationHelper;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.adapters.ConcreteAddressGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.valmelia.booking.lib.ui.adapters.ConcreteAddressGroup.ACCOUNT;
import static com.valmelia.booking.lib.ui.adapters.ConcreteAddressGroup.AIRPORTS;
import static com.valmelia.booking.lib.ui.adapters.ConcreteAddressGroup.FAVOURITES;
import static com.valmelia.booking.lib.ui.adapters.ConcreteAddressGroup.RECENT;
import static com.valmelia.booking.lib.ui.adapters.ConcreteAddressGroup.STATIONS;

@InjectViewState
public class AddressPresenter extends MvpPresenter<AddressView> {

    private static final String TAG = "AddressPresenter";
    /**
     * Registered with the location service in init. It reads and clears the outer scan field.
     */
    private AddressBiLocationListener locationListener = new AddressBiLocationListener();

    private SpecialAddressProvider specialAddressProvider;
    private GooglePlacesManager googlePlacesManager;
    private WsClient wsClient;

    private BookingPropertiesProvider bookingPropertiesProvider;
    /**
     * The most recent request issued by load. A result for any other request is ignored unless
     * that request equals this one.
     */
    private LocationRequest currentNearbyRequest;

    /**
     * When true, the next location callback reloads nearby places whatever the distance moved. The
     * listener resets it after use.
     */
    private boolean scan;

    public void init(BookingDataBaseHelper bookingDataBaseHelper, GooglePlacesManager googlePlacesManager,
                     WsClient wsClient, BookingPropertiesProvider propertiesProvider) {
        this.googlePlacesManager = googlePlacesManager;
        this.wsClient = wsClient;
        this.bookingPropertiesProvider = propertiesProvider;
        specialAddressProvider = new SpecialAddressProvider(bookingDataBaseHelper);
        BLocationServiceWrapper.getInstance().registerBiLocationUpdateListener(locationListener);
        // Goes through the view state, so the build command is recorded and replayed to views
        // attached later.
        getViewState().buildViews(propertiesProvider.isGoogleSearchEnabled());
    }

    public void loadSpecialAddresses() {
        // Reads all groups on an io thread and delivers one map on the main thread, so the view is
        // updated in a single pass. A failure in any read reaches showError instead.
        Observable.fromCallable(() -> {
            Map<ConcreteAddressGroup, List<SpecialAddress>> map = new HashMap<>();
            map.put(RECENT, specialAddressProvider.getRecentAddresses());
            map.put(FAVOURITES, specialAddressProvider.getPersonalFavorites());
            map.put(ACCOUNT, specialAddressProvider.getAccountFavorites());
            // The AIRPORTS and STATIONS entries can only come from this map. A missing key makes
            // the matching get below return null, which is passed on to the view.
            map.putAll(specialAddressProvider.getMeetingPlaces());
            return map;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(concreteAddressGroupListMap -> {
                    getViewState().showRecents(concreteAddressGroupListMap.get(RECENT));
                    getViewState().showFavorites(concreteAddressGroupListMap.get(FAVOURITES), concreteAddressGroupListMap.get(ACCOUNT));
                    getViewState().showAirports(concreteAddressGroupListMap.get(AIRPORTS));
                    getViewState().showStations(concreteAddressGroupListMap.get(STATIONS));
                }, e -> getViewState().showError(new BookingException(e)));
    }

    @Override
    public void onDestroy() {
        // Runs before the superclass teardown, pairing with the listener registration made in
        // init.
        BLocationServiceWrapper.getInstance().unregisterUpdateListener();
        super.onDestroy();
    }

    public void getNearbyPlaces() {
        // The service is started first. If getCurrentLocation still returns null, loadNearbyPlaces
        // does nothing, and a later location callback can trigger the load instead.
        BLocationServiceWrapper.getInstance().start();
        loadNearbyPlaces(BLocationServiceWrapper.getInstance().getCurrentLocation());
    }

    public void loadNearbyPlaces(Location location) {
        if (location != null) {
            load(location.getLatitude(), location.getLongitude());
        }
    }

    public void setScan(boolean scan) {
        this.scan = scan;
    }

    /**
     * Each call replaces currentNearbyRequest. If load runs for point A and then point B before A
     * answers, A's result fails the equals check unless it equals B, so only B's list reaches
     * showNearby.
     */
    public void load(double currentLatitude, double currentLongitude) {
        LocationRequest locationRequest = new LocationRequest(currentLatitude, currentLongitude);
        currentNearbyRequest = locationRequest;

        MagentaNearbySearchStrategy magentaNearbySearchStrategy = new MagentaNearbySearchStrategy(wsClient);
        SearchStrategy<LocationRequest, List<Place>> strategy;

        // With Google search enabled, the Google strategy and the WsClient-based strategy are
        // combined in NearbySearchStrategy; otherwise only the WsClient-based one is used.
        if (bookingPropertiesProvider.isGoogleSearchEnabled()) {
            strategy = new NearbySearchStrategy(new GoogleNearbySearchStrategy(googlePlacesManager),
                    magentaNearbySearchStrategy);
        } else {
            strategy = magentaNearbySearchStrategy;
        }
        // Failures are only logged. The view gets no error and its nearby list is not updated.
        strategy.get(locationRequest)
                .subscribe(locationRequestListPair -> {
                            if (locationRequest.equals(currentNearbyRequest)) {
                                getViewState().showNearby(locationRequestListPair.second);
                            }
                        },
                        e -> ApplicationLog.e(TAG, e.getLocalizedMessage(), e));
    }

    private class AddressBiLocationListener implements BiLocationListener {
        @Override
        public void onLocationChanged(Location lastLocation, Location currentLocation) {
            // Reloads when forced by scan or when the move exceeds the fix's accuracy. For
            // example, with accuracy 20, a distance of 35 reloads and a distance of 10 does not.
            if (scan || isLocationChanged(lastLocation, currentLocation)) {
                loadNearbyPlaces(currentLocation);
                scan = false;
            }
        }

        private boolean isLocationChanged(Location lastLocation, Location currentLocation) {
            // A callback with no previous location always counts as a change. Accuracy is read
            // from currentLocation, so it must not be null when lastLocation is set.
            return lastLocation == null || LocationHelper.distance(lastLocation, currentLocation) > currentLocation.getAccuracy();
        }

        /**
         * Arms the scan flag so the next location callback reloads regardless of distance.
         */
        public void onResume() {
            scan = true;
        }
    }

    /**
     * Re-reads only the two favourite groups after a favourite is added, then selects the new
     * address. The selection is sent after showFavorites, so it reaches the view after the lists
     * are replaced.
     */
    public void onFavoriteCreated(SpecialAddress specialAddressUI) {
        Observable.fromCallable(() -> {
            Map<ConcreteAddressGroup, List<SpecialAddress>> map = new HashMap<>();
            map.put(FAVOURITES, specialAddressProvider.getPersonalFavorites());
            map.put(ACCOUNT, specialAddressProvider.getAccountFavorites());
            return map;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map -> {
                    getViewState().showFavorites(map.get(FAVOURITES), map.get(ACCOUNT));
                    getViewState().selectAddress(specialAddressUI);
                }, e -> getViewState().showError(new BookingException(e)));
    }
}
