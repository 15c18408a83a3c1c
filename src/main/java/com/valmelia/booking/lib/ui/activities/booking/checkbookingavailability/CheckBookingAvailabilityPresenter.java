/*
 * Checks whether a booking can be made at the map location the user picks, and feeds the result to
 * the view. Location updates, the selected service and a start signal are combined in
 * checkSubscription. Each combination goes to the web service through AvailabilityRequest, and
 * AddressResolver may add a reverse-geocoded address. The result is published into a replaying
 * subject and turned into address, warning, zone and response-time updates for the view. init,
 * attachBooking or onBookingCreated, and subscribe must all run before anything is requested,
 * because checkSubscription returns early until the booking and service subject are set.
 */
package com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.CheckBookingAvailabilityResponse;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.network.ReverseGeocoderHelper;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.activities.booking.map.OnBookingCreateListener;
import com.valmelia.booking.lib.ui.activities.booking.map.OnResponseTimeReceiveListener;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.Coordinates;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.rx.RxHelper;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

@InjectViewState
public class CheckBookingAvailabilityPresenter extends MvpPresenter<CheckBookingAvailabilityView> implements OnBookingCreateListener {

    /**
     * Latest de-duplicated location; subscribe forwards points into it, and it replays the last
     * one to new subscribers such as a retried pipeline.
     */
    private BehaviorSubject<Coordinates> locationObservable;
    /**
     * Supplied by the caller in subscribe; while it is null, checkSubscription does not start the
     * pipeline.
     */
    private BehaviorSubject<BookingService> bookingServiceObservable;
    /**
     * Notified from setResponseTimeRange, which runs only for ASAP bookings that are not blocked.
     */
    private List<OnResponseTimeReceiveListener> onResponseTimeReceiveListeners = new LinkedList<>();

    /**
     * Package-private so AvailabilityRequest can call it; init must set it before the first
     * location is checked.
     */
    WsClient wsClient;

    private ResponseTimeRange responseTimeRange;
    Booking booking;
    /**
     * Recomputed for each coordinate in checkBookingAvailability and read later by handleWarning,
     * so it holds the value for the most recently mapped coordinate.
     */
    private boolean needAddress;
    private boolean isAddressKnown;
    /**
     * Set after a non-network failure so that the replayed coordinate on resubscription is dropped
     * once by skipWhile.
     */
    private boolean skippingError;
    /**
     * Coordinates of the last completed request; compared against new points to decide whether the
     * server should also return an address.
     */
    private Coordinates lastCheckedCoordinate;
    /**
     * Non-null once the pipeline has started, which keeps checkSubscription from building it a
     * second time.
     */
    private Subscription subscription;
    private Subscription locationSubscription;
    /**
     * Acts as a gate for combineLatest: nothing is checked until onStart has emitted at least
     * once.
     */
    private BehaviorSubject<Void> startBehaviorSubject;
    private BehaviorSubject<CheckBookingAvailabilityResponse> checkBookingAvailabilityResponseObservable;

    /**
     * Receives the coordinates, service and zone-block flag for every handled response, before the
     * view updates run.
     */
    private BehaviorSubject<ZoneInfo> zoneObservable;

    public CheckBookingAvailabilityPresenter() {

        locationObservable = BehaviorSubject.create();
        startBehaviorSubject = BehaviorSubject.create();
        checkBookingAvailabilityResponseObservable = BehaviorSubject.create();
        zoneObservable = BehaviorSubject.create();
    }

    public void init(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    public void attachBooking(Booking b) {
        this.booking = b;
    }

    /**
     * needAddress asks the server for an address only when Google geocoding is off, the point has
     * moved beyond almostEquals of the last checked one, and no address is known yet. switchMap
     * drops an in-flight request when a newer point arrives.
     */
    private Observable.Transformer<Coordinates, ResponseWithCoordinates> checkBookingAvailability() {
        return observable -> observable.map(coordinates -> {
            needAddress = !Configuration.getInstance().useGoogleReverseGeoCoding() &&
                    !coordinates.almostEquals(lastCheckedCoordinate) && !isAddressKnown;
            return new CoordinatesInformation(coordinates, needAddress);
        })
                .switchMap(new AvailabilityRequest(this))
                .map(responseWithCoordinates -> {
                    lastCheckedCoordinate = responseWithCoordinates.coordinates;
                    return responseWithCoordinates;
                });

    }

    /**
     * The result selector attaches each address AddressResolver emits to its response. When the
     * resolver completes empty, no response is emitted for that coordinate at all.
     */
    private Observable.Transformer<ResponseWithCoordinates, CheckBookingAvailabilityResponse> loadAddress() {
        return observable -> observable.flatMap(new AddressResolver(this),
                (responseWithCoordinates, address) -> {
                    CheckBookingAvailabilityResponse response = responseWithCoordinates.response;
                    response.setAddress(address);
                    return response;
                });
    }

    /**
     * Used by AddressResolver to pick between an error dialog and a not-available warning.
     */
    final boolean isGoogleException(Throwable throwable) {
        if(throwable instanceof CommunicationException) {
            CommunicationException communicationException = (CommunicationException) throwable;
            // Only a CommunicationException with a non-empty code list and code 5 counts here.
            // AddressResolver shows these as errors rather than warnings.
            return CollectionUtils.isNotEmpty(communicationException.getCodes()) && communicationException.getCode() == CommunicationException.GOOGLE_SERVER_ERROR;
        }
        return false;
    }

    /**
     * Mirrors the server-side condition in checkBookingAvailability: with Google geocoding on, the
     * address comes from the device helper instead of the availability request.
     */
    final boolean shouldRequestAddress() {
        return Configuration.getInstance().useGoogleReverseGeoCoding()&&!isAddressKnown;
    }

    /**
     * Builds an Address from the first address line and the requested coordinates, not from the
     * coordinates of the geocoder result.
     */
    final Observable<Address> getAddressViaGoogle(Coordinates coordinates) {
        return ReverseGeocoderHelper.get().geocodeGoogleAsObservable(coordinates.getLatitude(), coordinates.getLongitude())
                .flatMap(address -> {
                    if (address != null) {
                        Address newAddress = new Address();
                        newAddress.setAddress(address.getAddressLine(0));
                        newAddress.setLatitude(coordinates.getLatitude());
                        newAddress.setLongitude(coordinates.getLongitude());
                        newAddress.setSource("REVERSE_GEOCODING");
                        return Observable.just(newAddress);
                    } else {
                        // A null result becomes an error so that the onErrorResumeNext in
                        // AddressResolver handles it.
                        return Observable.error(new BookingException(FormatUtilities.getString(R.string.no_address_found)));
                    }
                });
    }


    /**
     * Order matters: the zone is published first, and handleResponseTime runs last, so its block
     * error or availability state is the final view update.
     */
    private void onCheckBookingAvailabilityResponse(CheckBookingAvailabilityResponse checkBookingAvailabilityResponse, Coordinates coordinates, BookingService serviceRecord) {

        zoneObservable.onNext(new ZoneInfo(coordinates, serviceRecord, checkBookingAvailabilityResponse.getZoneBlock()));
        handleAddress(checkBookingAvailabilityResponse);
        handleWarning(checkBookingAvailabilityResponse);
        handleResponseTime(checkBookingAvailabilityResponse);
    }

    private void handleAddress(CheckBookingAvailabilityResponse checkBookingAvailabilityResponse) {
        if (checkBookingAvailabilityResponse.getAddress() != null) {
            getViewState().onAddressReceived(checkBookingAvailabilityResponse.getAddress());
        }
    }

    /**
     * A zone or response block always shows the block error. Otherwise, ASAP bookings publish the
     * ETA, and scheduled bookings are checked against the booking time.
     */
    private void handleResponseTime(CheckBookingAvailabilityResponse checkBookingAvailabilityResponse) {
        BookingDate bookingDate = booking.getBookingDate();

        if (checkBookingAvailabilityResponse.getZoneBlock() || checkBookingAvailabilityResponse.isBlock()) {
            getViewState().showCheckBookingAvailabilityError(checkBookingAvailabilityResponse.getResponseBlock());
            return;
        }

        if (bookingDate.isAsap()) {
            getViewState().setAvailable();
            setResponseTimeRange(checkBookingAvailabilityResponse.getETA());
            getViewState().setTimeValueText(checkBookingAvailabilityResponse.getETA().toString());
        } else {
            Calendar bookingTime = Calendar.getInstance();
            bookingTime.setTime(bookingDate.getDate());
            Calendar estimateTime = Calendar.getInstance();
            // Estimate is now plus the server response time in minutes. Example: now 14:00,
            // response time 45, booking at 14:30 gives 14:45 > 14:30, so the error is shown.
            estimateTime.add(Calendar.MINUTE,checkBookingAvailabilityResponse.getResponseTime());
            if(estimateTime.compareTo(bookingTime)>0) {
                getViewState().showCheckBookingAvailabilityError(false);
            }else
                getViewState().setAvailable();
        }
    }

    /**
     * Hides the warning only when there is no warning text and no zone block. A zone block shows a
     * fixed message with the phone option, and a server warning is formatted with the phone and
     * offers it when it contains %tel%.
     */
    private void handleWarning(CheckBookingAvailabilityResponse checkBookingAvailabilityResponse) {
        boolean isZoneBlock = checkBookingAvailabilityResponse.getZoneBlock();

        if (checkBookingAvailabilityResponse.getWarning() == null&&!isZoneBlock) {
            getViewState().hideWarning();
        } else {

            boolean showTel;
            // True only when the server was asked for an address (needAddress) and returned none,
            // which switches the zone-block text to no_address_found.
            boolean showAddress = (checkBookingAvailabilityResponse.getAddress() == null && !Configuration.getInstance().useGoogleReverseGeoCoding() && needAddress);
            String warningText;
            if(isZoneBlock) {
                if(showAddress)
                    warningText = FormatUtilities.getString(R.string.no_address_found);
                else
                    warningText = FormatUtilities.getString(R.string.booking_is_not_available);
                showTel = true;
            }
            else {
                warningText = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().getMessageWithPhone(checkBookingAvailabilityResponse.getWarning());
                showTel = checkBookingAvailabilityResponse.getWarning().contains("%tel%");
            }
            getViewState().showWarning(warningText, showTel);
        }



        // Logging is separate from the warning display; at most one event is logged, with zone
        // block taking precedence over cm block, then response block.
        if (isZoneBlock) {
            ApplicationLog.logEvent("AddressUnavailable",new BundleBuilder().put("reason","zoneBlock").put("service",booking.getServiceName()).build());
        } else if (checkBookingAvailabilityResponse.getCmBlock()) {
            ApplicationLog.logEvent("AddressUnavailable",new BundleBuilder().put("reason","cmBlock").put("service",booking.getServiceName()).build());
        } else if (checkBookingAvailabilityResponse.getResponseBlock()) {
            ApplicationLog.logEvent("AddressUnavailable",new BundleBuilder().put("reason","responseBlock").put("service",booking.getServiceName()).build());
        }

    }

    /**
     * almostEquals in distinctUntilChanged drops near-identical points before they reach
     * locationObservable. onStart opens the start gate, and checkSubscription starts the pipeline
     * if a booking is already attached.
     */
    public void subscribe(Observable<Coordinates> newLocationObservable, BehaviorSubject<BookingService> bookingServiceObservable) {

        locationSubscription = newLocationObservable
                .distinctUntilChanged(Coordinates::almostEquals).subscribe(locationObservable::onNext);
        this.bookingServiceObservable = bookingServiceObservable;
        this.onStart();
        checkSubscription();
    }

    /**
     * Stops both the location forwarding and the availability pipeline.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Re-sends the last ETA, which is null until an ASAP response has been handled.
     */
    public void onServicesInvalidate() {
        getViewState().setResponseTimeRange(responseTimeRange);
    }

    @Override
    public void onBookingCreated(Booking b) {
        attachBooking(b);
        checkSubscription();
    }

    /**
     * Starts the pipeline at most once, and only when both the booking and the service subject
     * exist.
     */
    private void checkSubscription() {

        if (booking == null || bookingServiceObservable == null || locationObservable == null)
            return;

        if (subscription == null) {
            // The location and service passed on are the subjects' latest values when the response
            // arrives, which may be newer than the ones the request used.
            checkBookingAvailabilityResponseObservable.subscribe(response -> onCheckBookingAvailabilityResponse(response, locationObservable.getValue(), bookingServiceObservable.getValue()), RxHelper.emptyOnError());
            // Emits only after the location, the service and the start signal have each emitted at
            // least once. The service record is set on the booking here because
            // AvailabilityRequest reads it from the booking.
            subscription = Observable.combineLatest(locationObservable, bookingServiceObservable, startBehaviorSubject, (newLocation, serviceRecord, aVoid) -> {

                        booking.setServiceRecord(serviceRecord);
                        return newLocation;
                    }
            ).skipWhile(coordinates -> {
                boolean skip = skippingError;
                skippingError = false;
                return skip;
            }).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(coordinates -> getViewState().showProgress())
                    .observeOn(Schedulers.io())
                    .compose(checkBookingAvailability())
                    .compose(loadAddress())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(response -> getViewState().hideProgress())
                    .retryWhen(observable -> observable.map(throwable -> {
                        getViewState().showError(new BookingException(throwable));
                        return throwable;
                    }).flatMap(
                            e -> {
                                if ((e instanceof CommunicationException) && ((CommunicationException) e).isNetworkError())
                                    return Observable.just(null).compose(Transformers.repeatWhenInternetAvailable());
                                else {
                                    skippingError = true;
                                    return Observable.just(null);
                                }
                            }
                    ), Schedulers.io())
                    .filter(response -> response != null)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(response -> checkBookingAvailabilityResponseObservable.onNext(response), (throwable) -> {
                        checkBookingAvailabilityResponseObservable.onError(throwable);
                    });
        }
    }

    /**
     * Stores the range for getETA and onServicesInvalidate, then notifies listeners in
     * registration order.
     */
    private void setResponseTimeRange(ResponseTimeRange responseTimeRange) {
        this.responseTimeRange = responseTimeRange;
        for (OnResponseTimeReceiveListener listener : onResponseTimeReceiveListeners) {
            listener.onResponseTimeReceived(responseTimeRange);
        }
    }

    /**
     * Returns the presenter so several listeners can be attached in one chain.
     */
    public CheckBookingAvailabilityPresenter attach(OnResponseTimeReceiveListener listener) {
        onResponseTimeReceiveListeners.add(listener);
        return this;
    }

    public void setAddressKnown(boolean addressKnown) {
        isAddressKnown = addressKnown;
    }

    public ResponseTimeRange getETA() {
        return responseTimeRange;
    }

    public BehaviorSubject<ZoneInfo> getZoneObservable() {
        return zoneObservable;
    }

    /**
     * The first call opens the combineLatest gate. Later calls make combineLatest emit again,
     * which rechecks the latest location and service.
     */
    public void onStart() {
        startBehaviorSubject.onNext(null);
    }

    /**
     * Freezes the needAddress decision for one coordinate, so the request uses the value computed
     * for that point even if the shared field changes later.
     */
    static class CoordinatesInformation {
        final Coordinates coordinates;
        final boolean needAddress;

        public CoordinatesInformation(Coordinates coordinates, boolean needAddress) {
            this.coordinates = coordinates;
            this.needAddress = needAddress;
        }
    }

    /**
     * Keeps the coordinates with the response so AddressResolver can geocode
     * the same point.
     */
    static class ResponseWithCoordinates {
        final CheckBookingAvailabilityResponse response;
        final Coordinates coordinates;

        public ResponseWithCoordinates(Coordinates coordinates, CheckBookingAvailabilityResponse response) {
            this.response = response;
            this.coordinates = coordinates;
        }

        public CheckBookingAvailabilityResponse getResponse() {
            return response;
        }
    }

    /**
     * Requires the booking's service record, which the combineLatest step in checkSubscription
     * sets before each request.
     */
    private static class AvailabilityRequest implements Func1<CheckBookingAvailabilityPresenter.CoordinatesInformation, Observable<CheckBookingAvailabilityPresenter.ResponseWithCoordinates>> {
        final CheckBookingAvailabilityPresenter presenter;

        AvailabilityRequest(CheckBookingAvailabilityPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public Observable<CheckBookingAvailabilityPresenter.ResponseWithCoordinates> call(CheckBookingAvailabilityPresenter.CoordinatesInformation coordinatesInformation) {
            Coordinates coordinates = coordinatesInformation.coordinates;
            BookingDate bookingDate = presenter.booking.getBookingDate();

            return presenter.wsClient.checkBookingAvailability(
                    coordinates.getLatitude(),
                    coordinates.getLongitude(),
                    bookingDate.isAsap(),
                    bookingDate.getJobDate(),
                    coordinatesInformation.needAddress,
                    presenter.booking.getServiceRecord().getRemoteId(),
                    presenter.booking.getBookingExtras()
            ).map(checkBookingAvailabilityResponse -> {

                // Marks an address the server resolved so it is tagged with the same source as a
                // Google-geocoded one.
                if ((coordinatesInformation.needAddress) && (checkBookingAvailabilityResponse.getAddress() != null))
                    checkBookingAvailabilityResponse.getAddress().setSource("REVERSE_GEOCODING");

                return new CheckBookingAvailabilityPresenter.ResponseWithCoordinates(coordinates, checkBookingAvailabilityResponse);
            });
        }
    }

    /**
     * With Google geocoding active, emits the geocoded address. On failure, it updates the view
     * and completes empty, so that coordinate produces no response. Otherwise it emits the address
     * from the server response.
     */
    private static class AddressResolver implements Func1<CheckBookingAvailabilityPresenter.ResponseWithCoordinates,Observable<Address>> {
        final CheckBookingAvailabilityPresenter presenter;

        AddressResolver(CheckBookingAvailabilityPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public Observable<Address> call(CheckBookingAvailabilityPresenter.ResponseWithCoordinates responseWithCoordinates) {
            if (presenter.shouldRequestAddress()) {
                return presenter.getAddressViaGoogle(responseWithCoordinates.coordinates)
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(throwable -> {
                            // Errors that are not Google server errors become a not-available
                            // state. The zone-block case shows the underlying message, and any
                            // other case shows no_address_found.
                            if(!presenter.isGoogleException(throwable)) {
                                if (responseWithCoordinates.getResponse().getZoneBlock())
                                    presenter.getViewState().showWarning(new ExceptionRenderer().getUiMessage(new BookingException(throwable)),false);
                                else
                                    presenter.getViewState().showWarning(new ExceptionRenderer().getUiMessage(new BookingException(FormatUtilities.getString(R.string.no_address_found))),false);
                                presenter.getViewState().setNotAvailable();
                            }else {
                                presenter.getViewState().showError(new BookingException(throwable));
                            }

                            return Observable.empty();
                        });
            }

            // May emit null when the server returned no address; the combiner in loadAddress then
            // sets a null address.
            return Observable.just(responseWithCoordinates.response.getAddress());
        }
    }
}
