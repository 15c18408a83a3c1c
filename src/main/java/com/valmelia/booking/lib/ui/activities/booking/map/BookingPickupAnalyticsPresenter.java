/*
 * Sends analytics events for the pickup-selection screen. init stores the login manager and
 * subscribes to four streams. Service changes record the service name and log ServiceChange,
 * pickup coordinate changes log PickerChange, nearby-vehicle lists update the car count, and the
 * current user sets the CustomerAccount user property. Each event carries the latest service, the
 * car count and, once one has arrived, the response-time range, so an event reflects whatever
 * values arrived before it. All four subscriptions are combined into one and released in
 * onDestroy.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.MvpView;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.Coordinates;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

@InjectViewState
public class BookingPickupAnalyticsPresenter extends MvpPresenter<MvpView> implements OnResponseTimeReceiveListener {

    private LoginManager loginManager;
    private Subscription subscription;

    private String service;
    private ResponseTimeRange responseTimeRange;
    private int vehiclesCount;

    /**
     * The login manager is stored before subscribing because subscribe reads it.
     */
    public void init(Observable<BookingService> serviceObservable, Observable<Coordinates> pickupCoordinatesObservable, Observable<List<VehicleInfo>> nearVehiclesObservable, LoginManager loginManager) {
        this.loginManager = loginManager;
        subscribe(serviceObservable, pickupCoordinatesObservable, nearVehiclesObservable);
    }

    /**
     * Builds the event bundle from the latest cached state. A null action or service becomes an
     * empty string, and the response-time keys are added only after onResponseTimeReceived has
     * supplied a range.
     */
    public void logBookingPickupEvent(String event, String action) {
        BundleBuilder builder = new BundleBuilder()
                .put("action", StringUtils.defaultString(action))
                .put("service", StringUtils.defaultString(service))
                .put("cars_count", vehiclesCount);
        if (responseTimeRange != null) {
            builder.put("response_time", String.valueOf(responseTimeRange.getResponseTime()));
            builder.put("response_time_lower", String.valueOf(responseTimeRange.getResponseTimeLower()));
        }
        ApplicationLog.logEvent(event, builder.build());
    }

    public void logBookingPickupEvent(String action) {
        // Shortcut that logs under the CalculationPU event name.
        logBookingPickupEvent("CalculationPU", action);
    }

    @Override
    public void onDestroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    public void applyVehiclesCount(int count) {
        vehiclesCount = count;
    }

    @Override
    public void onResponseTimeReceived(ResponseTimeRange responseTimeRange) {
        this.responseTimeRange = responseTimeRange;
    }

    private void subscribe(Observable<BookingService> serviceObservable, Observable<Coordinates> pickupCoordinatesObservable, Observable<List<VehicleInfo>> nearVehiclesObservable) {
        // A single composite subscription lets onDestroy cancel all four streams at once.
        subscription = Subscriptions.from(
                serviceObservable.subscribe(service -> {
                    processServiceChanged(service.getName());
                }),
                loginManager.getCurrentUserAsObservable().subscribe(account -> {
                    // An empty or null account name is reported as "personal account".
                    ApplicationLog.setUserProperty("CustomerAccount", StringUtils.isNotEmpty(account.getAccountName()) ? account.getAccountName() : "personal account");
                }),
                pickupCoordinatesObservable.subscribe(coordinates -> {
                    logBookingPickupEvent("PickerChange");
                }),
                nearVehiclesObservable.subscribe(vehicles -> {
                    // Only the list size is kept; until the first list arrives, the count stays at
                    // its default of zero.
                    applyVehiclesCount(vehicles.size());
                })
        );
    }

    private void processServiceChanged(String name) {
        // The name is stored before logging, so the ServiceChange event already carries the new
        // service.
        service = name;
        logBookingPickupEvent("ServiceChange");
    }
}
