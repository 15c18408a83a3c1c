/*
 * Drives the pickup map screen. It holds the booking being built, the place last chosen, and the
 * latest response time range, and turns user actions into booking stops and view commands. init
 * must run before attachBooking, which loads the active booking services on an IO thread and
 * delivers them on the main thread. A pickup choice adds a pickup stop and opens address picking;
 * a drop choice adds the drop stop and opens booking details with the stored range. onPause and
 * onResume together recenter the map after a long absence.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.BookingServiceDao;
import com.valmelia.booking.lib.utils.rx.RxHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class PickupScreenPresenter extends MvpPresenter<PickupScreenView> implements OnBookingCreateListener, OnResponseTimeReceiveListener {

    /**
     * Minutes the screen must stay paused before onResume moves the map back to the current
     * location.
     */
    public static final int PIN_RESET_OFFSET_IN_MINUTES = 60;

    private static final String TAG = "PickupScreenPresenter";

    private BookingDataBaseHelper dataBaseHelper;
    private BookingPropertiesProvider propertiesProvider;
    private CreditCardManager creditCardManager;
    private Booking booking;
    /**
     * Set by onPause and null until the first pause, so the first onResume does nothing.
     */
    private Date lastTimeOnPause;
    /**
     * Place set by onAddressSelected, onAddressReceived or onPickupLater. onPickupSelected prefers
     * it over its own argument, and onPickupTimeSet builds a stop from it.
     */
    private Place place;
    /**
     * Latest range from onResponseTimeReceived; it stays null until one arrives.
     */
    private ResponseTimeRange responseTimeRange;

    public void init(BookingDataBaseHelper dataBaseHelper, BookingPropertiesProvider propertiesProvider, CreditCardManager creditCardManager) {
        this.dataBaseHelper = dataBaseHelper;
        this.propertiesProvider = propertiesProvider;
        this.creditCardManager = creditCardManager;
    }

    /**
     * Also called from onBookingCreated, so a new booking reloads the services too.
     * propertiesProvider must already be set by init.
     */
    public void attachBooking(Booking booking) {
        this.booking = booking;

        loadBookingServices();
        getViewState().setPickupLaterVisible(propertiesProvider.isPickupLaterEnabled());
    }

    /**
     * Any SQLException while getting the DAO or querying leaves services as the empty list, so the
     * view is shown no services rather than an error. The query and the sort both run off the main
     * thread.
     */
    private void loadBookingServices() {
        Observable.fromCallable(() -> {
            List<BookingService> services = new ArrayList<>();
            try {
                BookingServiceDao dao = dataBaseHelper.getDao(BookingService.class);
                services = dao.queryActiveServices();
                BookingBusinessLogic.sortServicesWithDefault(services);
            } catch (SQLException e) {
                ApplicationLog.e(PickupScreenFragment.class.getName(), e.getMessage(), e);
            }

            return services;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        services -> getViewState().showBookingServices(services),
                        RxHelper.emptyOnError());
    }

    /**
     * Passes 0 while no range has been received. For example, a range whose response time is 12
     * gives setPickupTime(12, remote id of the booking's service). The booking must already be
     * attached, because its service record is read directly.
     */
    public void onPickupLater(Place place) {
        this.place = place;
        getViewState().setPickupTime(responseTimeRange != null ? responseTimeRange.getResponseTime().intValue() : 0, booking.getServiceRecord().getRemoteId());
    }

    /**
     * The stored place wins over the argument, so a place from search or the map is used even when
     * the caller passes another one. If both are null, nothing happens. The booking date is reset
     * to ASAP before address picking opens with the pickup marked as chosen.
     */
    public void onPickupSelected(Place place) {
        place = this.place != null ? this.place : place;
        if (place != null) {
            BookingBusinessLogic.createStop(booking, place, BookingStop.StopType.PICKUP);
            booking.getBookingDate().setType(BookingDate.Type.ASAP);
            openAddressPick(true);
        }
    }

    public void onSearch() {
        openAddressPick(false);
    }

    /**
     * Without an attached booking the view is not opened and only an error is logged.
     */
    private void openAddressPick(boolean pickupPicked) {
        if (booking != null) {
            getViewState().openAddressPick(booking, pickupPicked);
        } else {
            ApplicationLog.e(TAG, "ECHO-16462");
        }
    }

    /**
     * The payment method is rechecked after the drop stop is added and before details open; the
     * stored range can still be null here.
     */
    public void onDropSelected(Place place) {
        BookingBusinessLogic.createStop(booking, place, BookingStop.StopType.DROP);
        BookingBusinessLogic.invalidateBookingMethodOfPayment(booking, creditCardManager);
        getViewState().openBookingDetails(booking, responseTimeRange);
    }

    /**
     * A given stop is added as the pickup with 0L as the extra argument; otherwise a pickup stop
     * is built from the stored place. With includeStopFlight, the pickup also takes the flight
     * number and hold-off time, and its landing and arrival dates are both set to the chosen
     * booking date.
     */
    public void onPickupTimeSet(BookingDate bookingDate, int holdOffTime, boolean includeStopFlight, String stopFlightNumber, BookingStop stop) {
        BookingStop pickupStop;
        if (stop != null) {
            pickupStop = BookingBusinessLogic.addStopToBooking(booking, BookingStop.StopType.PICKUP, 0L, stop);
        } else {
            pickupStop = BookingBusinessLogic.createStop(booking, place, BookingStop.StopType.PICKUP);
        }

        booking.setBookingDate(bookingDate);

        if (includeStopFlight) {
            pickupStop.setFlightNumber(stopFlightNumber);
            pickupStop.setHoldOffTime(holdOffTime);
            pickupStop.setScheduledLandingDate(bookingDate.getDate());
            pickupStop.setScheduledArrivalDate(bookingDate.getDate());
        }

        openAddressPick(true);
    }

    /**
     * The text falls back to the details when the address is null, empty or only whitespace. For
     * example, address "  " and details "Gate 3" give "Gate 3".
     */
    public void onAddressSelected(Place place) {
        this.place = place;
        getViewState().movePickerToLocation(place.getLatitude(), place.getLongitude());

        String text = StringUtils.defaultIfBlank(
                place.getAddressReference().getAddress(),
                place.getAddressReference().getDetails()
        );

        getViewState().setAddressText(text);
    }

    /**
     * Stores the place without moving the picker or changing the address text.
     */
    public void onAddressReceived(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }

    public void onReceiveServicesUpdate() {
        loadBookingServices();
    }

    @Override
    public void onBookingCreated(Booking booking) {
        attachBooking(booking);
    }

    @Override
    public void onResponseTimeReceived(ResponseTimeRange responseTimeRange) {
        this.responseTimeRange = responseTimeRange;
    }

    public void onPause() {
        lastTimeOnPause = Calendar.getInstance().getTime();
    }

    /**
     * Recenters only when more than 60 minutes have passed since the last pause. Resuming 61
     * minutes later moves the map; resuming exactly 60 minutes later does not, because after is
     * strict.
     */
    public void onResume() {
        if (lastTimeOnPause != null) {
            Date currentDate = Calendar.getInstance().getTime();

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(lastTimeOnPause);
            calendar.add(Calendar.MINUTE, PIN_RESET_OFFSET_IN_MINUTES);

            if (currentDate.after(calendar.getTime())) {
                getViewState().moveToCurrentLocation(true);
            }
        }
    }
}
