/*
 * Drives the details screen of a booking that already exists. It loads the booking from the local
 * database, pushes the map, driver, price, rating, extras, references and action-button state to
 * the view, and keeps them current while the screen is open. Three reactive pipelines do the live
 * work: a timed vehicle-info poll, a route loader, and a database reload fed through
 * onReceiveUpdateSubject, and each ends in populateCreatedBookingDetails or the map drawing
 * methods. init and both attach methods must run before attachBooking, because its callback uses
 * what they store. onResume and onPause start and stop the poll and the route loader, while the
 * reload pipeline lasts until onDestroy.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.created;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.BookerConnectSettingType;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingExtraValue;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.EchoStatus;
import com.valmelia.booking.lib.model.MapPoint;
import com.valmelia.booking.lib.model.PriceVisibleType;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.RoutePoint;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.request.RoutePointRecord;
import com.valmelia.booking.lib.network.http.response.CancellationResultResponse;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.merge.AbstractMerger;
import com.valmelia.booking.lib.services.merge.MergerFactory;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.OnBookingLoadedListener;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsPresenter;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.comparator.ReferenceComparator;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Moxy presenter whose view calls go through getViewState(), so commands reach the view state even
 * when no view is attached. Most methods read the booking field and assume attachBooking has
 * already loaded it.
 */
@InjectViewState
public class CreatedBookingPresenter extends MvpPresenter<CreatedBookingView> {

    private static final String TAG = CreatedBookingPresenter.class.getSimpleName();

    private static final int SYNC_DELAY = 15;
    /**
     * Poll period in seconds used for every polled status except ON_ROUTE, which takes its period
     * from the properties provider instead.
     */
    private static final long INTERVAL_VEHICLE_INFO_SEC = 10;

    private LoginManager loginManager;
    private WsClient wsClient;
    private BookingDataBaseHelper bookingDataBaseHelper;
    private SyncProcessor syncProcessor;
    private BookingPropertiesProvider propertiesProvider;

    private Booking booking;

    /**
     * Carries the current poll period in seconds; switchMap in subscribeToVehicleInfo restarts the
     * timer whenever a new value arrives.
     */
    private BehaviorSubject<Long> getVehicleInfoIntervalSubject = BehaviorSubject.create();
    /**
     * Each emission asks for the booking to be reloaded from the database. Being a
     * BehaviorSubject, it replays its latest event to a new subscriber, so an onResume that ran
     * earlier triggers a reload as soon as subscribeToBookingUpdates subscribes.
     */
    private BehaviorSubject<Void> onReceiveUpdateSubject = BehaviorSubject.create();
    /**
     * Each emitted booking requests its route from the server, provided the display-route setting
     * is on.
     */
    private BehaviorSubject<Booking> loadRouteSubject = BehaviorSubject.create();
    /**
     * Holds the booking loaded by attachBooking so onMapReady can draw it even when the map
     * becomes ready after loading has finished.
     */
    private BehaviorSubject<Booking> loadedBookingSubject = BehaviorSubject.create();

    private OnBookingLoadedListener photoPresenter;
    private BookingDetailsPresenter bookingDetailsPresenter;
    private FormatUtilities formatUtilities;

    /**
     * Records that the route has been loaded once for a booking that is not trackable, so later
     * refreshes only redraw the stops and skip the request.
     */
    private boolean loadedRoute = false;

    private Subscription vehicleInfoSubscription;
    private Subscription routeSubscription;
    private Subscription bookingUpdatesSubscription;
    /**
     * Set by populateCallButton and read later by onCallClick; it chooses between the driver's
     * number and the company number, so its value depends on the last populate run.
     */
    private boolean callDriver;

    /**
     * Stores the collaborators used by everything else; it must be called before attachBooking or
     * any handler.
     */
    public void init(LoginManager loginManager, WsClient wsClient, BookingDataBaseHelper bookingDataBaseHelper,
                     SyncProcessor syncProcessor, BookingPropertiesProvider propertiesProvider) {
        this.loginManager = loginManager;
        this.wsClient = wsClient;
        this.bookingDataBaseHelper = bookingDataBaseHelper;
        this.syncProcessor = syncProcessor;
        this.propertiesProvider = propertiesProvider;

        formatUtilities = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();
    }


    /**
     * Reads the booking on an io thread and handles it on the main thread. On success it stores
     * the booking, replays it to the map, refreshes the photo presenter and all sections, and then
     * starts the update and route pipelines. Any failure sends the user back to the pickup screen.
     */
    public void attachBooking(long bookingId) {
        bookingDataBaseHelper.getBooking(bookingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(booking -> {
                    this.booking = booking;
                    loadedBookingSubject.onNext(booking);
                    // photoPresenter must already be set through attachPhotoPresenter, or this
                    // callback fails.
                    photoPresenter.onBookingLoaded(this.booking);
                    populateCreatedBookingDetails();
                    subscribeToBookingUpdates();
                    subscribeToLoadRoute();
                    // Runs after the booking field is set because the analytics bundle reads
                    // booking data.
                    logAnalyticsEvent("JobScreen", null);
                }, throwable -> {
                    // defaultString turns a null message into an empty string, so the log call
                    // never gets null.
                    ApplicationLog.e(TAG, StringUtils.defaultString(throwable.getLocalizedMessage()));
                    getViewState().openPickupScreen();
                });

    }

    /**
     * Refreshes every section from the booking field. It runs on first load, on each database
     * reload, and after a retry succeeds.
     */
    private void populateCreatedBookingDetails() {
        bookingDetailsPresenter.bindData(booking, false);

        // When a rating is due, the flag is saved first and the rating screen opens only after the
        // update completes. The early return skips the remaining sections because the screen is
        // being left, and the saved flag stops this branch from firing again on the next reload.
        if (needToShowRatingScreen()) {
            booking.setShowedRatingScreen(true);
            bookingDataBaseHelper.updateBooking(booking).subscribe(integer -> {
                getViewState().openRatingScreen(booking.getRemoteId());
            });
            return;
        }
        populateMap();
        populateDriverAndVehicle();
        populateFinalPrice();
        populateRating();
        populateCancelledStatus();
        populatePrice();
        populateBookingExtras();
        populateToolbar();
        populateReferences();

        // Cancel is offered only while the booking is BOOKED and the driver-search workflow is on.
        boolean cancelEnabled = booking.getStatus() == BookingStatus.BOOKED && propertiesProvider.isDriverSearchWorkflowEnabled();
        getViewState().setCancelButtonVisible(cancelEnabled);
        boolean callButtonVisible = populateCallButton();
        boolean shareTrackingButtonVisible = BookingStatus.isShareTrackingShown(booking.getStatus()) && StringUtils.isNotEmpty(booking.getTrackingLink());
        // The status chip shows for ON_ROUTE and ARRIVED, and for BOOKED unless driver search is
        // on and the echo status is not yet ACCEPTED. For example, BOOKED with driver search on
        // and echo status ACCEPTED shows it, while the same booking with echo status pending hides
        // it.
        boolean bookingStatusButtonVisible = booking.getStatus() == BookingStatus.ON_ROUTE
                || (booking.getStatus() == BookingStatus.BOOKED && (!propertiesProvider.isDriverSearchWorkflowEnabled() || propertiesProvider.isDriverSearchWorkflowEnabled() && EchoStatus.ACCEPTED == booking.getEchoStatus()))
                || booking.getStatus() == BookingStatus.ARRIVED;

        populateShareTrackingLink(shareTrackingButtonVisible);
        populateBookingStatus(bookingStatusButtonVisible);

        // A divider sits next to a button only when the status chip is not taking that position.
        // Cancel visible and chip hidden gives a divider; cancel visible and chip visible gives
        // none.
        boolean cancelDividerVisible = cancelEnabled && !bookingStatusButtonVisible;
        getViewState().setCancelButtonDividerVisible(cancelDividerVisible);
        boolean callDividerVisible = callButtonVisible && !bookingStatusButtonVisible;
        getViewState().setCallButtonDividerVisible(callDividerVisible);
        // The tracking divider also shows when the chip is visible, as long as the call button is
        // visible too. Tracking on, call on and chip on gives a divider; tracking on, call off and
        // chip on gives none.
        boolean trackingDividerVisible = shareTrackingButtonVisible && (callButtonVisible || !bookingStatusButtonVisible);
        getViewState().setShareTrackingDividerVisible(trackingDividerVisible);
        getViewState().setAddExtrasVisible(false);

        // Back navigation is hidden while a driver-search booking is still BOOKED and not
        // accepted, which keeps the user on this screen during the search.
        getViewState().setToolbarNavigationVisible(!(propertiesProvider.isDriverSearchWorkflowEnabled()
                && booking.getStatus() == BookingStatus.BOOKED && EchoStatus.ACCEPTED != booking.getEchoStatus()));
        // Runs last so that the poll period and periodic sync reflect the status just displayed.
        handleGetVehicleInfoSubscription();
    }

    /**
     * The rating screen opens automatically once per booking: only when it has not been shown,
     * rating is enabled, the booking is rateable and it has no answers yet.
     */
    private boolean needToShowRatingScreen() {
        return !booking.isShowedRatingScreen() && propertiesProvider.isDriverRatingEnabled() && booking.isRateable() && !booking.hasRatingAnswers();
    }

    private boolean populateCallButton() {
        // The driver is called only when the status permits it and the connect setting is DRIVER
        // or DRIVER_DC; otherwise the button reads "call us".
        callDriver = BookingStatus.callDriver(booking.getStatus()) && (propertiesProvider.getDriverConnectStatus().equals(BookerConnectSettingType.DRIVER) || propertiesProvider.getDriverConnectStatus().equals(BookerConnectSettingType.DRIVER_DC));
        getViewState().showCallButtonText(callDriver ? FormatUtilities.getString(R.string.button_call_driver) : FormatUtilities.getString(R.string.call_us));
        // For active bookings the button is visible when either the driver can be called or
        // call-us is enabled; inactive bookings never show it.
        boolean isVisible = BookingStatus.isActive(booking.getStatus()) && (callDriver || propertiesProvider.isCallUsEnabled());
        getViewState().setCallButtonVisible(isVisible);
        return isVisible;
    }

    private void populateToolbar() {
        getViewState().setToolbarText(FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
    }

    private void populateReferences() {
        // References are shown only to business profiles and only when some are filled in.
        if (CollectionUtils.isNotEmpty(booking.getFilledReferences()) && loginManager.getCurrentUser().getProfile() == Profile.BUSINESS) {

            List bookingReferences = booking.getFilledReferences();
            // Sorts the booking's own list in place, so the stored order changes as well.
            Collections.sort(bookingReferences, new ReferenceComparator());

            getViewState().showBookingReferences(bookingReferences);
            getViewState().setReferencesVisible(true);
        } else {
            getViewState().setReferencesVisible(false);
        }
    }

    private void populateBookingStatus(boolean showStatus) {
        getViewState().setBookingStatusVisible(showStatus);
        if (showStatus) {
            getViewState().showBookingStatus(booking.getStatusString());
            // Chooses colour resources by status: ON_ROUTE and ARRIVED have their own pair, and
            // any other status that gets here (BOOKED) uses the booked pair.
            int backgroundColorId, textColorId;
            switch (booking.getStatus()) {
                case ON_ROUTE:
                    backgroundColorId = R.color.color_on_route_background;
                    textColorId = R.color.color_on_route_text;
                    break;
                case ARRIVED:
                    backgroundColorId = R.color.color_arrived_background;
                    textColorId = R.color.color_arrived_text;
                    break;
                default:
                    backgroundColorId = R.color.color_booked_background;
                    textColorId = R.color.color_booked_text;
            }
            getViewState().setBookingStatusBackground(backgroundColorId);
            getViewState().setBookingStatusTextColor(textColorId);
        }
    }

    private void populateShareTrackingLink(boolean showStatus) {
        getViewState().setShareTrackingLinkVisible(showStatus);
    }

    private void populateCancelledStatus() {
        // Cancelled statuses get a separate label whose text comes from formatBookingStatus
        // instead of getStatusString.
        boolean showStatus = BookingStatus.isCancelled(booking.getStatus());
        getViewState().setCancelledStatusVisible(showStatus);
        if (showStatus) {
            getViewState().showCancelledStatus(formatUtilities.formatBookingStatus(booking.getStatus()));
        }
    }

    /**
     * Starts or stops the vehicle-info poll to match the status. Active bookings also trigger an
     * immediate sync. Polled statuses are those in the active stage, plus BOOKED while driver
     * search is on. Any other status stops the poll and may show the no-drivers dialog.
     */
    private void handleGetVehicleInfoSubscription() {
        if (BookingStatus.isActive(booking.getStatus())) {
            syncProcessor.launchPeriodicSynchronisation(0);
        }
        // subscribeToVehicleInfo does nothing if a subscription is already live, so calling it on
        // each refresh is harmless; the new period below still goes to the existing subscription.
        if (BookingStatus.isInActiveStage(booking.getStatus()) || (booking.getStatus() == BookingStatus.BOOKED && propertiesProvider.isDriverSearchWorkflowEnabled())) {
            subscribeToVehicleInfo();
            // ON_ROUTE uses the configured period; other polled statuses poll every 10 seconds.
            // Pushing the value restarts the timer, so the first request comes one full period
            // later.
            long interval = booking.getStatus() == BookingStatus.ON_ROUTE
                    ? propertiesProvider.getVehicleInfoInterval()
                    : INTERVAL_VEHICLE_INFO_SEC;
            getVehicleInfoIntervalSubject.onNext(interval);
        } else {
            // Status is compared by JSON name here, the same form in which
            // showNoDriversDialogIfNecessary receives server statuses.
            unsubscribe(vehicleInfoSubscription);
            showNoDriversDialogIfNecessary(booking.getStatus().getJsonName());
        }
    }

    private void populateBookingExtras() {
        // Whether any extras exist at all is read from the database on an io thread. That decides
        // if the extras section and its title appear; a courier service puts only extras in that
        // section and hides it when there are none.
        bookingDataBaseHelper.getBookingExtras()
                .map(CollectionUtils::isNotEmpty)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    getViewState().setBookingExtrasVisible(b);
                    if (!booking.getServiceRecord().isCourier()) {
                        getViewState().showPassengersAndExtrasTitle(FormatUtilities.getString(b ? R.string.passengers_and_extras : R.string.passengers));
                    } else {
                        getViewState().showPassengersAndExtrasTitle(FormatUtilities.getString(R.string.title_booking_extras));
                        getViewState().setPassengerAndExtrasSectionVisible(b);
                    }
                });
        // This runs at once, independently of the asynchronous extras query above, so passenger
        // visibility does not wait for it.
        getViewState().setPassengersVisible(!booking.getServiceRecord().isCourier());

        // These are the extras on this booking, sorted by their natural order and joined one per
        // line. A null or empty list shows the "no extras" text instead.
        List<BookingExtraValue> bookingExtras = booking.getBookingExtras();
        if(CollectionUtils.isNotEmpty(bookingExtras)) {
            Collections.sort(bookingExtras);
            getViewState().showBookingExtras(StringUtils.join(bookingExtras, "\n"));
        } else {
            getViewState().showBookingExtras(FormatUtilities.getString(R.string.no_extras));
        }
    }

    private void populatePrice() {
        // The running total shows only for active bookings that have a pricing result and a
        // visible price type; populateFinalPrice covers the inactive case, so at most one of the
        // two appears.
        boolean show = BookingStatus.isActive(booking.getStatus()) && booking.hasPricingResult() && (booking.getPriceVisibleType() != PriceVisibleType.DO_NOT_SHOW);
        getViewState().setPriceLabelVisible(show);
        if (show) {
            String price = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatPrice(booking, null);
            getViewState().showPriceLabel(FormatUtilities.getString(R.string.total_price, price));
        }
    }

    private void populateFinalPrice() {
        // The final price is the inactive counterpart of populatePrice. Its suffix depends on the
        // price visibility type.
        boolean show = !BookingStatus.isActive(booking.getStatus()) && booking.hasPricingResult() && (booking.getPriceVisibleType() != PriceVisibleType.DO_NOT_SHOW);
        getViewState().setFinalPriceVisible(show);
        if (show) {
            String suffix = formatUtilities.getPriceSuffix(getBestPriceVisibleTypeAvailable(booking.getPriceVisibleType()));
            String formatPrice = formatUtilities.formatCurrency(booking.getVisiblePrice()) + suffix;
            getViewState().showFinalPrice(formatPrice);

            // A positive loyalty amount also shows the price before discount.
            // formatPriceWithDiscount receives the amount negated; for example, 5 becomes -5.
            if (booking.getLoyaltyCardAmount() > 0) {
                getViewState().setFinalPriceWithoutDiscountVisible(true);
                getViewState().setFinalPriceWithoutDiscount(formatUtilities
                        .formatPriceWithDiscount(booking, booking.getStatus(), -booking.getLoyaltyCardAmount()));
            } else {
                getViewState().setFinalPriceWithoutDiscountVisible(false);
            }
        }
    }

    /**
     * A booking without its own visibility type falls back to the app-wide type from the
     * properties provider.
     */
    private PriceVisibleType getBestPriceVisibleTypeAvailable(PriceVisibleType priceVisibleType) {
        return priceVisibleType == null ? propertiesProvider.getPriceVisibleType() : priceVisibleType;
    }

    private void populateRating() {
        // The two flags differ only in hasRatingAnswers, so the rate button and the existing
        // rating never show together.
        boolean onlyRateVisible = propertiesProvider.isDriverRatingEnabled() && booking.isRateable() && !booking.hasRatingAnswers();
        boolean ratingVisible = propertiesProvider.isDriverRatingEnabled() && booking.isRateable() && booking.hasRatingAnswers();
        getViewState().setRateButtonVisible(onlyRateVisible);
        getViewState().setRatingVisible(ratingVisible);

        if (ratingVisible) {
            getViewState().showRating(booking.getAverageRating(), booking.getRatingComment());
        }
    }

    /**
     * Fills the driver and vehicle block. Until a BOOKED booking is accepted, the vehicle texts
     * stay empty and the driver line holds a status message; after that it shows real driver and
     * vehicle data.
     */
    private void populateDriverAndVehicle() {
        String driverNameText, vehicleText = StringUtils.EMPTY, vehicleRegNumberText = StringUtils.EMPTY;
        boolean driverNameVisible;
        boolean showProgress;
        // With driver search on, a spinner and "searching" message appear. Without it, ASAP
        // bookings say a driver is being allocated and others say none is assigned yet.
        if (BookingStatus.BOOKED.equals(booking.getStatus()) && EchoStatus.ACCEPTED != booking.getEchoStatus()) {
            if (propertiesProvider.isDriverSearchWorkflowEnabled()) {
                driverNameText = FormatUtilities.getString(R.string.searching_for_a_driver);
                driverNameVisible = true;
                showProgress = true;
            } else {
                driverNameText = booking.isAsap() ? FormatUtilities.getString(R.string.allocating_your_driver)
                        : FormatUtilities.getString(R.string.driver_not_assigned_yet);
                driverNameVisible = StringUtils.isNotBlank(driverNameText);
                showProgress = false;
            }
        } else{
            // The argument is the negation of the service's hide-driver-info flag.
            driverNameText = booking.getDriverName(!booking.getServiceRecord().isHideDriverInfo());
            vehicleText = booking.getBookingDetailsVehicleDescription();
            vehicleRegNumberText = booking.getVehicleRegNumber();
            driverNameVisible = true;
            showProgress = false;
        }

        getViewState().showVehicleName(vehicleText);
        getViewState().showVehicleRegNumber(vehicleRegNumberText);
        getViewState().setDriverNameVisible(driverNameVisible);
        getViewState().showDriverName(driverNameText);
        getViewState().showDriverSearchProgress(showProgress);

        // The "waiting for driver" message shows once the echo status is ACCEPTED under driver
        // search, even if the booking status is not BOOKED.
        boolean isWaitingForDriverVisible = EchoStatus.ACCEPTED == booking.getEchoStatus() && propertiesProvider.isDriverSearchWorkflowEnabled();
        getViewState().setWaitingForDriverMessageVisible(isWaitingForDriverVisible);
    }

    /**
     * Decides how often the route is requested. Trackable bookings reload it on every refresh and
     * clear the flag. A non-trackable booking loads it once, and later refreshes only redraw the
     * stops with animation.
     */
    private void populateMap() {
        if (BookingStatus.isTrackable(booking.getStatus())) {
            showMapDetails(booking, false);
            loadRouteIfSettingIsOn(booking);
            loadedRoute = false;
        } else if (!loadedRoute) {
            showMapDetails(booking, false);
            loadRouteIfSettingIsOn(booking);
            loadedRoute = true;
        } else {
            showMapDetails(booking, true);
        }
    }

    private void subscribeToVehicleInfo() {
        // Only one poll subscription is kept; a live one is reused and just gets new periods
        // through the subject.
        if (vehicleInfoSubscription == null || vehicleInfoSubscription.isUnsubscribed()) {

             // On each tick, one vehicle-info request is made for the booking. The request asks
             // for route data only when route display is on and the status is trackable.
             vehicleInfoSubscription = getVehicleInfoIntervalSubject
                     .switchMap(getVehicleInfoInterval -> Observable.interval(getVehicleInfoInterval, TimeUnit.SECONDS))
                     .flatMap(integer -> wsClient.getVehicleInfo
                     (booking.getRemoteId(),
                             propertiesProvider.isDisplayRoute() && BookingStatus.isTrackable(booking.getStatus())))
                     .subscribeOn(Schedulers.io())
                     .retryWhen(new Func1<Observable<? extends Throwable>, Observable<Void>>() {
                         // A value emitted from the returned stream makes retryWhen resubscribe to
                         // the whole poll chain.
                         @Override
                         public Observable<Void> call(Observable<? extends Throwable> observable) {
                             return observable
                                     .flatMap(throwable -> {
                                         // On a network error, the retry waits for the
                                         // repeatWhenInternetAvailable transformer. Any other
                                         // error retries straight away on the io scheduler.
                                         if (throwable instanceof CommunicationException && ((CommunicationException) throwable).isNetworkError()) {
                                             return Observable.<Void>just(null).compose(Transformers.repeatWhenInternetAvailable());
                                         }
                                         return Observable.<Void>just(null);
                                     });
                         }
                     }, Schedulers.io())
                     .observeOn(AndroidSchedulers.mainThread())
                     .subscribe(response -> {
                         // The reported ETA is narrowed to int; a null ETA keeps the previous
                         // value.
                         if (response.getEta() != null) {
                             booking.setEta(response.getEta().intValue());
                         }

                         // A changed echo status is saved to the database, triggers a sync, and
                         // then requests a database reload. That reload runs
                         // populateCreatedBookingDetails again, so buttons and messages follow the
                         // new echo status.
                         if (response.getEchoStatus() != booking.getEchoStatus()) {
                             booking.setEchoStatus(response.getEchoStatus());
                             try {
                                 bookingDataBaseHelper.createOrUpdateBooking(booking);
                             } catch (SQLException e) {
                                 // A save failure is only printed; the in-memory booking keeps the
                                 // new echo status and the sync and reload still run.
                                 e.printStackTrace();
                             }
                             syncProcessor.launchPeriodicSynchronisation(0);
                             onReceiveUpdateSubject.onNext(null);
                         }


                         RoutePoint vehicle = response.getVehiclePosition();
                         // A missing vehicle position keeps the last known map point, so the
                         // marker does not disappear.
                         if (vehicle != null) booking.setMapPoint(new MapPoint(vehicle.getLat(), vehicle.getLng(), response.getHeading()));
                         showMapDetails(booking, false);
                         if (CollectionUtils.isNotEmpty(response.getBookingRoute())) {
                             showBookingRoute(response.getBookingRoute());
                         }

                         // A server status that differs from the local one, compared by JSON name
                         // ignoring case, only starts a sync; the local booking is not changed
                         // here. The screen updates when synced data comes back through a reload.
                         String remoteBookingStatus = response.getStatus();
                         if (!booking.getStatus().getJsonName().equalsIgnoreCase(remoteBookingStatus)) {
                             syncProcessor.launchPeriodicSynchronisation(0);
                         }

                         // Checks the server status, not the local one, so a driver search that
                         // ends in cancellation shows the dialog straight from the poll.
                         showNoDriversDialogIfNecessary(remoteBookingStatus);
                     }, throwable -> ApplicationLog.e(TAG, "getVehicleInfo failed", throwable));
        }
    }

    /**
     * Shows the no-drivers dialog only when the given status equals CANCELLED's JSON name,
     * ignoring case, and driver search is on.
     */
    private void showNoDriversDialogIfNecessary(String remoteBookingStatus) {
        if (BookingStatus.CANCELLED.getJsonName().equalsIgnoreCase(remoteBookingStatus) && propertiesProvider.isDriverSearchWorkflowEnabled()) {
            getViewState().showNoDriversDialog(FormatUtilities.getString(R.string.no_available_drivers_title),
                    FormatUtilities.getString(R.string.no_drivers_available_message), booking.getRemoteId());
        }
    }

    /**
     * Returns this so it can be chained with attachBookingDetailsPresenter during setup.
     */
    public CreatedBookingPresenter attachPhotoPresenter(OnBookingLoadedListener photoPresenter) {
        this.photoPresenter = photoPresenter;
        return this;
    }

    public CreatedBookingPresenter attachBookingDetailsPresenter(BookingDetailsPresenter bookingDetailsPresenter) {
        this.bookingDetailsPresenter = bookingDetailsPresenter;
        return this;
    }

    /**
     * button click handlers
     */
    public void onSendReceiptClicked() {
        // The receipt screen gets the current user's email, the booking id and whether it was paid
        // in cash.
        logAnalyticsEvent("booking_operations_option_selected", "send_receipt");
        getViewState().openSendReceiptScreen(loginManager.getCurrentUser().getEmail(), booking.getRemoteId(), booking.isCash());
    }

    /**
     * Edit, repeat and return follow the same pattern: BookingBusinessLogic builds the new booking
     * or throws ValidationException. The event is logged only on success; a failure shows a modal
     * titled with the booking number.
     */
    public void onEditBookingClicked() {
        try {
            getViewState().openBookingEditor(BookingBusinessLogic.editBooking(loginManager.getCurrentUser(), booking, bookingDataBaseHelper));
            logAnalyticsEvent("booking_operations_option_selected", "edit");
        } catch (ValidationException e) {
            getViewState().showModalError(e, FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
        }
    }

    public void onRepeatBookingClicked() {
        try {
            getViewState().repeatBooking(BookingBusinessLogic.repeatBooking(loginManager.getCurrentUser(), booking, bookingDataBaseHelper));
            logAnalyticsEvent("booking_operations_option_selected", "repeat");
        } catch (ValidationException e) {
            getViewState().showModalError(e, FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
        }
    }

    public void onReturnBookingClicked() {
        try {
            getViewState().returnBooking(BookingBusinessLogic.returnBooking(loginManager.getCurrentUser(), booking, bookingDataBaseHelper));
            logAnalyticsEvent("booking_operations_option_selected", "return");
        } catch (ValidationException e) {
            getViewState().showModalError(e, FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
        }
    }

    public void onCancelBookingClicked() {
        try {
            // Validation runs before the confirmation dialog, so a booking that cannot be changed
            // shows the error and no dialog.
            BookingBusinessLogic.validateBookingChangesAbility(booking, 2);
            logAnalyticsEvent("booking_operations_option_selected", "cancel");
            getViewState().showAreYouSureCancelDialog(FormatUtilities.getString(R.string.are_you_sure_cancel));
        } catch (ValidationException e) {
            getViewState().showModalError(e, FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
        }
    }

    public void onMapReady() {
        // Because the subject replays, the map is drawn at once if the booking is already loaded,
        // or when it arrives. Each call adds a subscriber that is never removed.
        loadedBookingSubject.subscribe(booking -> showMapDetails(booking, true));
    }

    private void tryToCancelBooking() {
        // first() takes one response and completes. A cancelled result finishes the cancellation;
        // otherwise the server's message is shown. Request errors are wrapped in BookingException.
        wsClient.cancelBooking(booking)
                .first()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isCancelled()) {
                        logAnalyticsEvent("CancelBooking", null);
                        completeBookingCancellation(response);
                    } else {
                        getViewState().showCancelDialog(FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())), response.getMessage());
                    }

                }, e -> getViewState().showModalError(new BookingException(e), FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId()))));
    }

    private void completeBookingCancellation(CancellationResultResponse cancellationResultResponse) {
        // Copies the server's status and pricing onto the booking and saves it on an io thread,
        // then navigates on the main thread. CANCELLED goes to pickup; COA goes to rating when
        // rating is enabled, otherwise to pickup. Any other status leaves the screen as it is.
        Observable.fromCallable(() -> applyChangesToBooking(cancellationResultResponse, booking))
                .subscribeOn(Schedulers.io())
                .flatMap(this::saveBooking)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updatedBooking -> {

                    switch (updatedBooking.getStatus()) {
                        case CANCELLED:
                            getViewState().openPickupScreen();
                            break;

                        case COA:
                            if (propertiesProvider.isDriverRatingEnabled()) {
                                getViewState().openRatingScreen(updatedBooking.getRemoteId());
                            } else {
                                getViewState().openPickupScreen();
                            }
                            break;
                    }
                }, e -> getViewState().showModalError(e instanceof BookingException ? (BookingException) e : new BookingException(e), FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId()))));
    }

    /**
     * Saves the booking through the Booking merger's server-only path. An SQLException becomes an
     * error Observable so the subscriber's error branch handles it, and success passes the same
     * booking on.
     */
    @NonNull
    private Observable<? extends Booking> saveBooking(Booking updatedBooking) {
        try {
            AbstractMerger bookingMerger = MergerFactory.getInstance().createMerger(Booking.class);
            bookingMerger.init(null, bookingDataBaseHelper);
            bookingMerger.processServerOnly(Utilities.asList(updatedBooking));
        } catch (SQLException e) {
            return Observable.error(e);
        }
        return Observable.just(updatedBooking);
    }

    /**
     * Changes the given booking in place and returns it; only status and pricing result are taken
     * from the response.
     */
    public Booking applyChangesToBooking(CancellationResultResponse cancellationResultResponse, Booking booking) {
        booking.setStatus(cancellationResultResponse.getBooking().getStatus());
        booking.setPricingResult(cancellationResultResponse.getBooking().getPricingResult());
        return booking;
    }

    public void onOptionsClick() {
        ApplicationLog.logEvent("JobScreenMenu", null);
        // The menu receives whether a receipt can be sent, whether the booking is active, and
        // whether it was paid in cash.
        getViewState().openOptionsMenu(isSendReceiptAvailable(booking), BookingStatus.isActive(booking.getStatus()), booking.isCash());
    }

    /**
     * Cash allows a receipt only after COMPLETED. Credit and PayPal allow one for any inactive
     * status. Other payment methods never do.
     */
    private boolean isSendReceiptAvailable(Booking booking) {
        switch (booking.getMethodOfPayment()) {
            case CASH:
                return booking.getStatus() == BookingStatus.COMPLETED;

            case CREDIT:
            case PAYPAL:
                return !BookingStatus.isActive(booking.getStatus());

            default:
                return false;
        }
    }

    /**
     * options menu calls
     */
    public void onRateBookingClick() {
        getViewState().openRatingScreen(booking.getRemoteId());
    }

    public void onShareTrackingClick() {
        // Does nothing when the tracking link is blank; otherwise shares a message built from the
        // company name and the link.
        if(StringUtils.isNotBlank(booking.getTrackingLink())) {
            String companyName = FormatUtilities.getString(R.string.company_name);
            getViewState().shareLink(FormatUtilities.getString(R.string.track_my_journey, companyName, booking.getTrackingLink()));
        }
    }

    private void subscribeToLoadRoute() {
        if (routeSubscription == null || routeSubscription.isUnsubscribed()) {
            // The filter runs at emission time, so turning route display off stops new requests
            // without unsubscribing. An error ends this subscription; it is created again on the
            // next onResume or attachBooking.
            routeSubscription = loadRouteSubject
                    .filter(booking -> propertiesProvider.isDisplayRoute())
                    .flatMap(booking -> wsClient.getBookingRoute(booking.getRemoteId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(routePoints -> showBookingRoute(routePoints), throwable -> {
                        ApplicationLog.e(TAG, "Route load failed", throwable);
                    });
        }
    }

    /**
     * Turns the server route records into map coordinates in their received order and hands them
     * to the view with the stops list.
     */
    private void showBookingRoute(List<RoutePointRecord> records) {
        ArrayList<LatLng> stops = new ArrayList<>(booking.getStops().size());

        List<LatLng> route = new ArrayList<>(stops.size());

        for (RoutePointRecord routePointRecord : records) {
            route.add(new LatLng(routePointRecord.lat, routePointRecord.lng));
        }

        getViewState().showBookingRoute(stops, route);
    }

    /**
     * Just emits the booking; the display-route check happens in the subscribeToLoadRoute filter,
     * and nothing is requested until that subscription exists.
     */
    private void loadRouteIfSettingIsOn(Booking booking) {
        loadRouteSubject.onNext(booking);
    }

    /**
     * The map is cleared before markers are drawn, so each call replaces the previous drawing.
     */
    private void showMapDetails(Booking booking, boolean animateToPoint) {
        getViewState().clearMap();
        handleStopPoints(booking, animateToPoint);

    }

    /**
     * Chooses markers by status. IN_PROGRESS shows the vehicle and next stop, ON_ROUTE shows the
     * vehicle with an ETA to pickup, ARRIVED shows the vehicle and pickup, and any other status
     * shows all stops with no driver marker.
     */
    private void handleStopPoints(Booking booking, boolean animateToPoint) {
        List<LatLng> stops = new ArrayList<>(booking.getStops().size());
        BookingStop pickupStop = booking.getPickupStop();
        if (booking.getStatus() != null) {
            switch (booking.getStatus()) {
                case IN_PROGRESS: {
                    BookingStop nextStop = booking.getNextStop();
                    // During IN_PROGRESS, the vehicle pin and the next-stop marker are each
                    // skipped when their data is missing.
                    if (booking.getMapPoint() != null) {
                        getViewState().showPinWithoutEta(booking.getMapPoint());
                    }
                    if (nextStop != null) {
                        stops.add(new LatLng(nextStop.getLatitude(), nextStop.getLongitude()));
                    }
                    break;
                }
                // Adds no stops, so showStopsOnMap gets an empty list and the ETA pin carries the
                // pickup position instead.
                case ON_ROUTE:
                    getViewState().showPinWithEta(getEtaString(pickupStop.getEta()), booking.getMapPoint(), pickupStop.getLatitude(), pickupStop.getLongitude());
                    break;
                case ARRIVED:
                    getViewState().showPinWithoutEta(booking.getMapPoint());
                    stops.add(new LatLng(pickupStop.getLatitude(), pickupStop.getLongitude()));
                    break;

                default:
                    for (BookingStop stop : booking.getStops()) {
                        stops.add(new LatLng(stop.getLatitude(), stop.getLongitude()));
                    }
                    getViewState().clearDriverMarker();
                    break;

            }
        } else {
            // A booking without a status is treated like the default case but does not clear the
            // driver marker.
            for (BookingStop stop : booking.getStops()) {
                stops.add(new LatLng(stop.getLatitude(), stop.getLongitude()));
            }
        }

        getViewState().showStopsOnMap(stops, animateToPoint);

    }

    /**
     * Converts seconds to minutes, rounding up when there is a remainder. For example, 125 gives 2
     * plus 1, so 3; 120 gives 2. Integer division truncates toward zero: -30 gives 0 and "0",
     * while -90 gives -1 and "?".
     */
    private String getEtaString(int eta) {
        int minutes = eta / 60;
        if (eta % 60 > 0) {
            minutes++;
        }
        return minutes >= 0 ? String.valueOf(minutes) : "?";
    }

    public void onResume() {
        // Called before the null check so that the reload event is stored in the BehaviorSubject
        // even if the booking has not loaded yet.
        onReceiveUpdate();
        if (booking != null) {
            // Resubscribes the poll and route pipelines that onPause dropped; before the first
            // load, attachBooking starts them instead.
            handleGetVehicleInfoSubscription();
            subscribeToLoadRoute();
        }
    }

    /**
     * Stops syncing and the two network pipelines while hidden. The database reload subscription
     * remains active.
     */
    public void onPause() {
        syncProcessor.postStop();
        unsubscribe(vehicleInfoSubscription);
        unsubscribe(routeSubscription);
    }

    /**
     * Public entry point that requests a fresh read of the booking from the database.
     */
    public void onReceiveUpdate() {
        onReceiveUpdateSubject.onNext(null);
    }

    private void subscribeToBookingUpdates() {
        if (bookingUpdatesSubscription == null || bookingUpdatesSubscription.isUnsubscribed()) {
            // Reloads the booking by id on each update event and refreshes all sections with it.
            // The filter drops events that arrive before a booking is loaded.
            bookingUpdatesSubscription = onReceiveUpdateSubject
                    .filter(aVoid -> booking != null)
                    .flatMap(aVoid -> bookingDataBaseHelper.getBooking(booking.getRemoteId()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(booking -> {
                        // A null result means the booking is no longer in the database, so the
                        // screen closes instead of refreshing.
                        if(booking == null) {
                            ApplicationLog.e(TAG, "ECHO-17029");
                            getViewState().finishActivity();
                            return;
                        }
                        this.booking = booking;
                        photoPresenter.onBookingLoaded(this.booking);
                        populateCreatedBookingDetails();
                    });
        }
    }

    /**
     * handle events from view
     */
    public void onCancelBookingConfirmClicked() {
        // The booking handed to cancelBooking already carries COA; the server's status later
        // overwrites it in applyChangesToBooking if the cancellation succeeds.
        booking.setStatus(BookingStatus.COA);
        tryToCancelBooking();
    }

    /**
     * Does nothing; the screen picks up rating changes through the reload pipeline.
     */
    public void onBookingRated() {
    }

    public void onCopyOrRepeatCreated(Booking newBooking) {
        getViewState().openConfirmedBooking(newBooking);
    }

    /**
     * The reload subscription is released only here because it is meant to outlive pause and
     * resume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribe(bookingUpdatesSubscription);
    }

    /**
     * Ignores null and already-ended subscriptions, so it can be called on pipelines that were
     * never started.
     */
    private void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Unlike onCancelBookingConfirmClicked, this sends the cancellation without setting COA first.
     */
    public void onCancelBookingSureClicked() {
        tryToCancelBooking();
    }

    /**
     * Picks the number from the connect setting. DRIVER uses the driver's phone and DRIVER_DC the
     * driver-connect phone, but only when callDriver is set. Every other case uses the company
     * phone.
     */
    public void onCallClick() {
        String number;
        switch (propertiesProvider.getDriverConnectStatus()) {
            case DRIVER: {
                number = callDriver ? booking.getDriverPhone() : propertiesProvider.getCompanyPhone();
                break;
            }
            case DRIVER_DC: {
                number = callDriver ? propertiesProvider.getDriverConnectPhone() : propertiesProvider.getCompanyPhone();
                break;
            }
            default:
                number = propertiesProvider.getCompanyPhone();
        }
        getViewState().callNumber(number);
    }

    /**
     * Builds an analytics bundle from the loaded booking. It reads the first and last stop, so the
     * booking needs at least one stop, and the option key is added only when optionName is not
     * empty.
     */
    private void logAnalyticsEvent(String actionName, String optionName) {
        ApplicationLog.logEvent(actionName, new BundleBuilder()
                .put("service", StringUtils.defaultString(booking.getServiceName()))
                .put("response_time", booking.getResponseTime())
                .put("response_time_lower", booking.getResponseTimeLower())
                .put("job_id", booking.getRemoteId())
                .put("count_of_stops", booking.getStops().size())
                .put("count_of_extras", booking.getBookingExtras().size())
                .put("count_of_pax", booking.getNotZeroPassengerCount())
                .put("mop", FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatPayment(booking.getMethodOfPayment()))
                .put("value", FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities().formatPrice(booking,null))
                .put("first_stop", StringUtils.defaultString(booking.getStops().get(0).getAddress()))
                .put("last_stop", StringUtils.defaultString(booking.getStops().get(booking.getStops().size() - 1).getAddress()))
                .putNotEmpty("option", optionName)
                .build()
        );
    }

    /**
     * Same as onCancelBookingClicked but logs no analytics event.
     */
    public void onCancelClick() {
        try {
            BookingBusinessLogic.validateBookingChangesAbility(booking, 2);
            getViewState().showAreYouSureCancelDialog(FormatUtilities.getString(R.string.are_you_sure_cancel));
        } catch (ValidationException e) {
            getViewState().showModalError(e, FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
        }
    }

    /**
     * Asks the server to retry the search. On success, it marks the booking BOOKED, refreshes the
     * screen, and saves without waiting for or checking the result.
     */
    public void onTryAgainClicked() {
        wsClient.tryAgain(booking.getRemoteId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    booking.setStatus(BookingStatus.BOOKED);
                    populateCreatedBookingDetails();
                    bookingDataBaseHelper.updateBooking(booking).subscribe();
                }, e -> getViewState().showModalError(new BookingException(e), FormatUtilities.getString(R.string.booking_number, String.valueOf(booking.getRemoteId()))));
    }

    /**
     * Declining to retry leaves the booking as it is and returns to the pickup screen.
     */
    public void onCancelTryAgainClicked() {
        getViewState().openPickupScreen();
    }
}
