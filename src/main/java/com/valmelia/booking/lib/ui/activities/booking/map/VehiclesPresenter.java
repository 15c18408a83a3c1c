/*
 * Loads nearby vehicles for the current zone and sends each list to the view and to anyone
 * subscribed through getVehiclesObservable. Zone changes from the caller's BehaviorSubject are
 * forwarded into an internal zone subject, which feeds a pipeline that queries the web-service
 * client on the io scheduler and delivers results on the main thread. A ten-second interval
 * re-emits the last zone to refresh the list, but skips a tick if a zone change arrived since the
 * previous one. init must supply the client before any load, onCreate wires the sources, and
 * onStart/onStop open and close the gate.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability.ZoneInfo;
import com.valmelia.booking.lib.utils.Coordinates;
import com.valmelia.booking.lib.utils.rx.RxHelper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.BooleanUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.Subscriptions;

@InjectViewState
public class VehiclesPresenter extends MvpPresenter<PickupScreenView> {

    WsClient wsClient;

    private static final int INTERVAL_LOAD_VEHICLES_SEC = 10;

    private Subscription subscription;

    /**
     * Set by every forwarded zone change and cleared by the next timer tick, so a tick right after
     * a fresh load does not repeat it.
     */
    private AtomicBoolean skipTimerTick = new AtomicBoolean(false);
    /**
     * Starts true, so zone emissions are dropped by the filter in onFirstViewAttach until onStart
     * is called.
     */
    private AtomicBoolean stopped = new AtomicBoolean(true);

    private BehaviorSubject<ZoneInfo> zoneBehaviorSubject = BehaviorSubject.create();
    private BehaviorSubject<List<VehicleInfo>> vehiclesBehaviorSubject = BehaviorSubject.create();

    public VehiclesPresenter() {
    }

    public void init(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    @Override
    protected void onFirstViewAttach() {
        // Zones arriving while stopped are discarded, not queued; after onStart the next zone
        // change or timer tick triggers a load.
        zoneBehaviorSubject
                .filter(zoneInfo -> !stopped.get())
                .subscribeOn(Schedulers.io())
                .compose(loadVehicles())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vehicles -> {
                    getViewState().showVehicles(vehicles);
                    // Being a BehaviorSubject, late subscribers to getVehiclesObservable
                    // immediately receive the most recent list.
                    vehiclesBehaviorSubject.onNext(vehicles);
                });
    }

    public Observable<List<VehicleInfo>> getVehiclesObservable() {
        return vehiclesBehaviorSubject;
    }

    public void onCreate(BehaviorSubject<ZoneInfo> zoneObservable) {
        subscribeToZones(zoneObservable);
    }

    public void onStart() {
        stopped.set(false);
    }

    public void onStop() {
        stopped.set(true);
    }

    private void subscribeToZones(BehaviorSubject<ZoneInfo> zoneObservable) {
        // Calling onCreate again replaces the previous zone forwarding and timer instead of
        // running two of each.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = Subscriptions.from(
                //Forward each unblocked zone change and skip the next timer tick.
                zoneObservable
                        .filter(zoneInfo -> BooleanUtils.isNotTrue(zoneInfo.isZoneBlocked()))
                        .doOnNext(zoneInfo -> skipTimerTick.set(true))
                        .subscribe((ZoneInfo zoneInfo) -> {
                            // Zone changes and interval ticks arrive on different threads
                            // (interval uses the computation scheduler), and a subject's onNext
                            // must not be called concurrently.
                            synchronized (zoneBehaviorSubject) {
                                zoneBehaviorSubject.onNext(zoneInfo);
                            }
                        }, RxHelper.emptyOnError()),
                //Reload vehicles every N seconds unless a zone change arrived since the last tick.
                Observable.interval(INTERVAL_LOAD_VEHICLES_SEC, INTERVAL_LOAD_VEHICLES_SEC, TimeUnit.SECONDS)
                        .map(aVoid -> {
                            // Read-and-clear: a zone change at 3s sets the flag, the tick at 10s
                            // reads true, clears it and is dropped, and the tick at 20s reloads.
                            boolean skipThisTick = skipTimerTick.get();
                            skipTimerTick.set(false);
                            return skipThisTick;
                        })
                        .filter(skipThisTick -> !skipThisTick)
                        .filter(aVoid -> zoneObservable.getValue() != null && BooleanUtils.isNotTrue(zoneObservable.getValue().isZoneBlocked()))
                        .doOnNext(aVoid -> {
                            synchronized (zoneBehaviorSubject) {
                                // Re-emits the last forwarded zone; if none was forwarded yet this
                                // is null and the null filter in loadVehicles drops it.
                                zoneBehaviorSubject.onNext(zoneBehaviorSubject.getValue());
                            }
                        })
                        .subscribe()
        );
    }

    /**
     * switchMap abandons an in-flight request when a newer zone arrives, so only the latest zone's
     * result reaches the view. A failed request yields an empty list, so the stream keeps running
     * and the map shows no vehicles.
     */
    private Observable.Transformer<ZoneInfo, List<VehicleInfo>> loadVehicles() {
        return observable -> observable
                .filter(zoneInfo -> zoneInfo != null)
                .switchMap(new Func1<ZoneInfo, Observable<List<VehicleInfo>>>() {
                    @Override
                    public Observable<List<VehicleInfo>> call(ZoneInfo zoneInfo) {
                        Coordinates coordinates = zoneInfo.getCoordinates();
                        BookingService bookingService = zoneInfo.getBookingService();
                        // defer makes each zone emission issue a fresh request at subscription
                        // time rather than when the inner observable is built.
                        return Observable.defer(() -> wsClient.loadVehicles(coordinates.getLatitude(), coordinates.getLongitude(), bookingService.getRemoteId()))
                                .subscribeOn(Schedulers.io())
                                .onErrorReturn(throwable -> Collections.<VehicleInfo>emptyList());
                    }
                })
                .onErrorReturn(throwable -> Collections.emptyList());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
