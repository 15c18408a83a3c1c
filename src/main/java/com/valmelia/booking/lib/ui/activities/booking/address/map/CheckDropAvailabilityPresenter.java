/*
 * Checks whether points chosen on the map can be booked and updates the view to match. init stores
 * the booking, the stop and its order, and shows the stop number. subscribe then supplies a
 * coordinate stream, and each coordinate triggers a server check whose kind depends on whether the
 * stop is a pickup. A response updates the view's address, availability and warning, and passes
 * the address to the attached AddressMapPresenter. On failure the view is reset and the whole
 * chain is rebuilt five seconds later through mHandler; onDestroy cancels both the pending retry
 * and the chain.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import android.os.Handler;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AddressPlace;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.CheckBookingAvailabilityResponse;
import com.valmelia.booking.lib.model.CheckDropAvailabilityResponse;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.utils.Coordinates;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class CheckDropAvailabilityPresenter extends MvpPresenter<CheckDropAvailabilityView>
{

    private WsClient wsClient;
    private Long serviceId;
    private Booking booking;
    /**
     * Kept so that checkSubscription can subscribe to the same stream again after an error.
     */
    private Observable<Coordinates> coordinatesObservable;
    private Subscription subscription;
    /**
     * Created without an explicit Looper, so it uses the constructing thread's looper, and delayed
     * retries run on that thread.
     */
    private Handler mHandler = new Handler();
    private AddressMapPresenter addressMapPresenter;
    /**
     * A null stop is treated as a non-pickup stop in checkAvailability.
     */
    private BookingStop bookingStop;
    private int stopOrder;

    public void attachMapPresenter(final AddressMapPresenter addressMapPresenter)
    {
        this.addressMapPresenter = addressMapPresenter;
    }

    /**
     * Call init before subscribe. init never starts the chain itself, and checkSubscription
     * returns early while booking is null, so subscribing first would leave nothing running.
     */
    public void init(WsClient wsClient, Booking booking, BookingStop bookingStop, int stopOrder)
    {
        this.wsClient = wsClient;
        this.serviceId = booking.getServiceId();
        this.booking = booking;
        this.bookingStop = bookingStop;
        this.stopOrder = stopOrder;
        getViewState().showStopsNumber(stopOrder);
    }

    public void subscribe(Observable<Coordinates> coordinatesObservable)
    {

        this.coordinatesObservable = coordinatesObservable;
        checkSubscription();
    }

    public void checkSubscription()
    {
        // Without both a booking and a coordinate stream there is nothing to check. A later
        // subscribe call, or a retry, runs this method again.
        if (booking == null || coordinatesObservable == null)
            return;
        // Unsubscribing first keeps a single live chain, so a retry or a repeated subscribe call
        // cannot leave an older chain still updating the view.
        if (subscription != null)
        {
            subscription.unsubscribe();
        }

        // Progress is shown on the main thread, the request runs on the io scheduler, and results
        // come back on the main thread. switchMap starts one request per coordinate emission and
        // drops any earlier request still running.
        subscription = coordinatesObservable.observeOn(AndroidSchedulers.mainThread())
                .doOnNext(it -> getViewState().showProgress())
                .observeOn(Schedulers.io())
                .switchMap(this::checkAvailability)
                .map(response -> {
                    // Marks any returned address with the REVERSE_GEOCODING source before it
                    // reaches the view and the map presenter.
                    if (response.getAddress() != null)
                    {
                        response.getAddress().setSource("REVERSE_GEOCODING");
                    }
                    return response;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCheckDropAvailabilityResponse, it -> {
                    getViewState().hideProgress();
                    getViewState().setAvailable(false);
                    getViewState().clearText();
                    resubscribeOnError();
                });
    }


    /**
     * Pickup stops call checkBookingAvailability with the booking's ASAP flag, job date and
     * extras. Any other stop, or a null stop, calls checkDropAvailability. Both results are
     * handled as CheckDropAvailabilityResponse.
     */
    private Observable<? extends CheckDropAvailabilityResponse> checkAvailability(Coordinates coordinates)
    {
        if (bookingStop != null && bookingStop.isPickup())
        {
            return wsClient.checkBookingAvailability(coordinates.getLatitude(), coordinates.getLongitude(), booking.isAsap(), booking.getJobDate(), true, serviceId, booking.getBookingExtras());
        }
        else
        {
            return wsClient.checkDropAvailability(coordinates.getLatitude(), coordinates.getLongitude(), serviceId, false);
        }
    }

    private void resubscribeOnError()
    {
        // TimeUnit.SECONDS.toMillis(5) gives 5000 ms, so an error at time t rebuilds the chain at
        // about t + 5000 ms.
        mHandler.postDelayed(this::checkSubscription, TimeUnit.SECONDS.toMillis(5));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Passing null removes every pending callback on this handler, so a retry already
        // scheduled cannot restart the chain after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (subscription != null)
        {
            subscription.unsubscribe();
        }
    }

    /**
     * When the response carries an address, attachMapPresenter must already have been called,
     * because the address is passed on to addressMapPresenter.
     */
    private void onCheckDropAvailabilityResponse(CheckDropAvailabilityResponse response)
    {
        getViewState().hideProgress();
        Address address = response.getAddress();
        if (address != null)
        {
            // Only CheckBookingAvailabilityResponse, which the pickup request returns, carries a
            // response time to show.
            if (response instanceof CheckBookingAvailabilityResponse)
            {
                CheckBookingAvailabilityResponse checkBookingResponse = (CheckBookingAvailabilityResponse) response;
                getViewState().showResponseTime(checkBookingResponse.getResponseTime());
            }
            getViewState().showAddress(address.getAddress());
            addressMapPresenter.onAddressReceived(new AddressPlace(address));

            // Availability depends only on the zone-block flag. An unblocked zone enables booking
            // and clears the warning; a blocked zone disables it and shows the not-available
            // warning.
            if (!response.getZoneBlock())
            {
                getViewState().setAvailable(true);
                getViewState().hideWarning();
            }
            else
            {
                getViewState().setAvailable(false);
                getViewState().showWarning(FormatUtilities.getString(R.string.booking_is_not_available), true);
            }
        }
        else
        {
            // With no address, booking is disabled and the not-available warning is shown. When
            // Google reverse geocoding is configured, a no-address warning is issued just before
            // it.
            if (Configuration.getInstance().useGoogleReverseGeoCoding())
            {
                getViewState().showWarning(FormatUtilities.getString(R.string.no_address_found), true);
            }
            getViewState().showWarning(FormatUtilities.getString(R.string.booking_is_not_available), true);
            getViewState().setAvailable(false);
        }
    }
}
