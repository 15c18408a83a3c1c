/*
 * Drives the address search screen: each typed query becomes a SearchPlaceRequest, with the
 * device's last known coordinates when there are any, and is sent through a searcher from
 * SearchPlacesManager, while every view update goes through getViewState(). init must run before
 * findAddresses, because the search path reads the properties provider that init stores. Only the
 * latest request, kept in currentPlaceRequest, may update the view, so older results and errors
 * are dropped. With the non-Google searcher the result may offer a corrected query, and the user's
 * answer to the correction dialog picks which list is shown.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.search;

import android.location.Location;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.model.QueryCorrectionAddress;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.geosearch.SearchPlacesManager;
import com.valmelia.booking.lib.services.geosearch.place.GooglePlacesManager;
import com.valmelia.booking.lib.services.geosearch.place.SearchPlaceRequest;
import com.valmelia.booking.lib.services.location.BLocationServiceWrapper;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.utils.StringUtilities;

import org.apache.commons.lang3.StringUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

@InjectViewState
public class AddressSearchPresenter extends MvpPresenter<AddressSearchView> {

    private static final String TAG = AddressSearchPresenter.class.getSimpleName();

    private GooglePlacesManager googlePlacesManager;
    private BookingPropertiesProvider bookingPropertiesProvider;
    private WsClient wsClient;
    private BookingDataBaseHelper bookingDataBaseHelper;

    /**
     * The request whose results may reach the view; it is null after an empty query, so late
     * results of any earlier request match nothing.
     */
    private SearchPlaceRequest currentPlaceRequest;
    /**
     * Last result of the correction-capable search, kept so correctionYesClicked and
     * correctionNoClicked can pick its corrected or original list after the dialog closes.
     */
    private QueryCorrectionAddress queryCorrectionAddress;
    /**
     * Subscription of the search in flight; it is replaced on every non-empty query and cancelled
     * before each new query and in onDestroy.
     */
    private Subscription searchSubscription;

    /**
     * Stores the collaborators used by findAddresses; the activity calls it from onCreate, so it
     * runs again each time the activity is created.
     */
    public void init(GooglePlacesManager googlePlacesManager,
                     BookingPropertiesProvider bookingPropertiesProvider,
                     WsClient wsClient, BookingDataBaseHelper bookingDataBaseHelper) {
        this.googlePlacesManager = googlePlacesManager;
        this.bookingPropertiesProvider = bookingPropertiesProvider;
        this.wsClient = wsClient;
        this.bookingDataBaseHelper = bookingDataBaseHelper;

        // The logo is shown exactly when the Google searcher is the one findAddresses will use,
        // because both read the same flag.
        getViewState().showGoogleLogo(bookingPropertiesProvider.isGoogleSearchEnabled());
    }

    public void findAddresses(String queryString) {
        // Cancelling first keeps a slower earlier search from delivering after this one; the
        // equality checks in the callbacks remain as a second guard.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        // An empty or null query clears the screen without contacting any searcher and hides a
        // spinner left by a cancelled search.
        if (StringUtils.isEmpty(queryString)) {
            currentPlaceRequest = null;
            getViewState().hideProgress();
            getViewState().showEmptyResults();
        } else {
            getViewState().showProgress();
            getViewState().hideErrorMessage();

            Double latitude = null;
            Double longitude = null;

            // Without a last known location the request is built with null coordinates rather than
            // skipped.
            Location lastLocation = BLocationServiceWrapper.getInstance().getCurrentLocation();

            if (lastLocation != null) {
                latitude = lastLocation.getLatitude();
                longitude = lastLocation.getLongitude();
            }

            SearchPlaceRequest searchPlaceRequest = new SearchPlaceRequest(queryString, latitude, longitude);
            // Set before subscribing so the callbacks, which run later on the main thread, can
            // tell whether this request is still the latest.
            currentPlaceRequest = searchPlaceRequest;
            // The flag chooses the searcher: the Google one yields a plain list to show, the other
            // yields a QueryCorrectionAddress that may need the user's choice.
            if (bookingPropertiesProvider.isGoogleSearchEnabled()) {

                searchSubscription = SearchPlacesManager.createGoogleSearcher(googlePlacesManager, wsClient, bookingDataBaseHelper)
                        .get(searchPlaceRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(places -> {
                                    // results of an outdated request are ignored
                                    if (places.first.equals(currentPlaceRequest)) {
                                        getViewState().hideProgress();
                                        getViewState().showSearchResults(places.second);
                                    }
                                },
                                throwable -> {
                                    // The error callback compares the request captured in this
                                    // closure, since the error carries no request of its own; e.g.
                                    // a failure for "ma" arriving after "mai" was typed shows
                                    // nothing.
                                    if (searchPlaceRequest.equals(currentPlaceRequest)) {
                                        showError(throwable);
                                    }
                                });
            } else {
                searchSubscription = SearchPlacesManager.createMagentaSearcher(wsClient, bookingDataBaseHelper)
                        .get(searchPlaceRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(places -> {
                                    // Progress is hidden even when the result is null, in which
                                    // case processQueryCorrectionAddressResult shows nothing and
                                    // the list stays hidden.
                                    if (places.first.equals(currentPlaceRequest)) {
                                        getViewState().hideProgress();
                                        processQueryCorrectionAddressResult(places.second);
                                    }
                                },
                                throwable -> {
                                    if (searchPlaceRequest.equals(currentPlaceRequest)) {
                                        showError(throwable);
                                    }
                                });
            }
        }
    }

    /**
     * Hides progress, then passes booking errors through as they are and wraps any other throwable
     * in a CommunicationException with code ERROR_UNKNOWN, so the view only ever receives a
     * BookingException.
     */
    private void showError(Throwable exception) {
        getViewState().hideProgress();
        if (exception instanceof BookingException) {
            getViewState().showError((BookingException) exception);
        } else {
            getViewState().showError(new CommunicationException.Builder()
                    .exception(exception)
                    .addCode(BookingException.ERROR_UNKNOWN)
                    .build());
        }
    }

    private void processQueryCorrectionAddressResult(QueryCorrectionAddress queryCorrectionAddress) {
        this.queryCorrectionAddress = queryCorrectionAddress;
        // The field is overwritten even with null, which turns later yes or no clicks into no-ops.
        if (queryCorrectionAddress != null) {

            Boolean queryCorrectionAvailable = queryCorrectionAddress.getQueryCorrectionAvailable();
            // A null flag counts as no correction, so the original results are shown.
            if (queryCorrectionAvailable != null && queryCorrectionAvailable) {
                String message = queryCorrectionAddress.getQueryCorrectionMessage();
                // Falls back to a fixed prompt when the result carries no message, so the dialog
                // never opens empty.
                if (StringUtilities.isNullOrEmpty(message)) {
                    //todo: move to string resources!
                    message = "show corrected?";
                }
                getViewState().showCorrectionDialog(message);
            } else {
                getViewState().showSearchResults(queryCorrectionAddress.getOriginalQueryResult());
            }
        }
    }

    /**
     * Shows the corrected list of the stored correction result; the dialog's positive button calls
     * this.
     */
    public void correctionYesClicked() {
        if (queryCorrectionAddress != null) {
            getViewState().showSearchResults(queryCorrectionAddress.getCorrectedQueryResult());
        }
    }

    /**
     * Shows the original list of the stored correction result; the dialog's negative button calls
     * this.
     */
    public void correctionNoClicked() {
        if (queryCorrectionAddress != null) {
            getViewState().showSearchResults(queryCorrectionAddress.getOriginalQueryResult());
        }
    }

    /**
     * Cancels the pending search so its callbacks no longer reach the view state once the
     * presenter is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
    }

}
