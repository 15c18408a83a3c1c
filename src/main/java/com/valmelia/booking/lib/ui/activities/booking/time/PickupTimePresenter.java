/*
 * Drives the pickup time screen, where the user either picks a time or links the pickup to a
 * flight's landing. In flight mode the pickup is the flight's arrival time plus its delay plus
 * extra minutes after landing. init must run first: it reads the screen arguments, sets up the
 * view, and stores the stop, formatter and providers that every later handler uses. The other
 * handlers respond to view events and share the flight fields, the activated flag and
 * extraMinutes. onPickupTimeSelect may check capacity with the web service on an IO thread before
 * passing the choice back to the view on the main thread.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AddressPlace;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.FlightStatus;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.services.merge.AddressCorrector;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.DateUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class PickupTimePresenter extends MvpPresenter<PickupTimeView> {
    private static final int ROUNDED_MIN = 5;
    private static final int DEFAULT_BOOKING_DELAY_MIN = 5;

    /**
     * -1 means no extra time after landing has been chosen yet; extraMinutesAreEntered treats any
     * value of 0 or more as entered.
     */
    private int extraMinutes = -1;

    private BookingStop bookingStop;
    private FormatUtilities formatUtilities;
    private long bookingServiceId;
    /**
     * True while the landing link is on; onPickupTimeSelect then books the flight's arrival date
     * instead of the time-picker value.
     */
    private boolean activated;
    private int flightDelay;
    private String flightNumber;
    private String departureAirport;
    /**
     * Scheduled flight arrival date, not the selected pickup time.
     */
    private Date date;
    /**
     * Last selection from onPickupTimeSelect, which continueWorkflow sends to the view again
     * without another capacity check.
     */
    private BookingDate bookingDate;
    private boolean nowOptionEnabled;
    private boolean checkCapacityManagement;

    private WsClient wsClient;
    private BookingPropertiesProvider propertiesProvider;
    private BookingDataBaseHelper bookingDataBaseHelper;
    private boolean showExtraTimePicker;

    public void init(WsClient wsClient, PickupTimeArguments arguments, BookingPropertiesProvider propertiesProvider, BookingDataBaseHelper bookingDataBaseHelper, boolean showExtraTimePicker) {
        this.showExtraTimePicker = showExtraTimePicker;
        this.wsClient = wsClient;
        this.propertiesProvider = propertiesProvider;

        formatUtilities = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();

        bookingStop = arguments.getAddress();
        bookingServiceId = arguments.getBookingServiceId();
        checkCapacityManagement = arguments.checkCapacityManagement();
        departureAirport = arguments.getDepartureAirport();
        flightDelay = arguments.getFlightDelay();
        this.bookingDataBaseHelper = bookingDataBaseHelper;

        // The link row is shown only for an airport stop with the switch on and flight checks
        // enabled; the Now button is hidden whenever this row is shown.
        boolean isLandingSwitcherVisible = bookingStop != null && bookingStop.isAirport() && arguments.isLandingSwitchedOn() && propertiesProvider.isFlightCheckEnabled();
        getViewState().setLinkToLandingVisible(isLandingSwitcherVisible);

        nowOptionEnabled = arguments.isNowOptionEnabled();
        getViewState().setNowButtonVisible(nowOptionEnabled && !isLandingSwitcherVisible);

        // Flight mode can be turned on here without an airport stop. The default hold-off is
        // applied only when no extra minutes are set and the view does not show its own extra-time
        // picker.
        if (arguments.isLandingSwitchedOn() && propertiesProvider.isFlightCheckEnabled()) {
            getViewState().setLinkToLandingActivated(true);
            onSwitchActivated(true);
            if (!extraMinutesAreEntered() && !showExtraTimePicker) {
                setExtraMinutes(propertiesProvider.getDefaultHoldOffTime());
            }
        }

        // An existing flight number on the stop restores flight mode and overrides any default
        // hold-off with the stop's own value. onSwitchActivated runs after flightNumber and date
        // are set, so the select-button check sees them.
        if (hasFlightNumber(bookingStop)) {
            getViewState().setLinkToLandingActivated(true);
            getViewState().setFlightDetails(bookingStop.getFlightNumber() + ", " + formatUtilities.formatDateWithTimeZone(bookingStop.getScheduledArrivalDate(), false));
            setExtraMinutes(bookingStop.getHoldOffTimeAsInt());
            this.flightNumber = bookingStop.getFlightNumber();
            this.date = bookingStop.getScheduledArrivalDate();
            tryToSetCurrentTime();
            onSwitchActivated(true);
        }

        updateExtraMinutesVisibility();

        // The initial time is the given booking date unless it is ASAP or missing, in which case
        // it becomes the earliest pre-booked time; the minimum time is always computed from now.
        BookingDate bookingDate = arguments.getBookingDate();
        Calendar time;
        if (bookingDate != null) {
            time = Calendar.getInstance(Configuration.getInstance().getTimeZone());

            time.setTime(bookingDate.getDate());

            if (bookingDate.isAsap()) {
                time = createPreBookedTime(arguments, time);
            }
        } else {
            time = createPreBookedTime(arguments, Calendar.getInstance(Configuration.getInstance().getTimeZone()));
        }

        Calendar minTime = createPreBookedTime(arguments, Calendar.getInstance(Configuration.getInstance().getTimeZone()));
        getViewState().showBookingDate(minTime, time);
    }

    private void setExtraMinutes(int minutes) {
        extraMinutes = minutes;
        String formattedString = FormatUtilities.getString(R.string.extra_time_after_landing_suffix, formatUtilities.formatExtraTimeAfterLanding(minutes));
        getViewState().setExtraMinutes(formattedString);
    }

    /**
     * Checks the argument for null but reads the field; every caller passes bookingStop, so the
     * two are the same.
     */
    private boolean hasFlightNumber(BookingStop stop) {
        return stop != null && StringUtils.isNotEmpty(bookingStop.getFlightNumber());
    }

    /**
     * Mutates the calendar it is given. Example: now 10:03 with an expected arrival of 12 minutes
     * gives 10:03 + 12 + 5 = 10:20, which is then rounded to a 5-minute step.
     */
    private Calendar createPreBookedTime(PickupTimeArguments arguments, Calendar time) {
        time.add(Calendar.MINUTE, arguments.getExpectedTimeArrival());
        time.add(Calendar.MINUTE, DEFAULT_BOOKING_DELAY_MIN);
        time = DateUtilities.roundByMinutes(time, ROUNDED_MIN);
        return time;
    }

    public void showPlace() {
        showAddress(bookingStop);
    }

    private void showAddress(BookingStop stop) {
        getViewState().showAddress(stop.getAddress(), stop.getLatitude(), stop.getLongitude());
    }

    public void onPickupTimeSelect(Date timeDate) {
        ApplicationLog.logEvent("SetPU", new BundleBuilder()
                .put("action", "Prebook")
                .build());

        // When not in flight mode, a null timeDate (from onPickupNowSelect) becomes a BookingDate
        // with no date.
        bookingDate = new BookingDate(activated ? date : timeDate);
        int holdOffMinutes = activated ? this.extraMinutes : 0;
        if (checkCapacityManagement && !bookingDate.isAsap()) {
            Date checkDate;
            // The checked date is the booked date moved by hold-off plus delay, e.g. arrival
            // 14:00, hold-off 15 and delay 20 check 14:35. Outside flight mode both are 0, so the
            // picked time is checked unchanged.
            if (bookingDate.getDate() != null) {
                // The delay is read from the stop; onFlightDetailsSelected keeps the stop's value
                // in step with the flightDelay field.
                int delay = activated ? bookingStop.getFlightDelay() : 0;
                checkDate = DateUtilities.getDateWithDelayInMinutes(bookingDate.getDate(), holdOffMinutes + delay);
            } else {
                checkDate = new Date();
            }
            String request = formatUtilities.formatDateForJson(checkDate);
            getViewState().showProgress();
            wsClient.checkCapacityManagementAsObservable(request, bookingServiceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        getViewState().hideProgress();
                        // A hard limit shows the warning instead of proceeding. The second
                        // showError argument is true only when the response does not block the
                        // booking.
                        if (!response.isHardLimitExceeded()) {
                            getViewState().onPickupTimeSelect(bookingDate, holdOffMinutes, activated, flightNumber, bookingStop, departureAirport);
                        } else {
                            getViewState().showError(new BookingException(response.getWarning()), !response.isBlockBooking());
                        }
                    }, e -> {
                        getViewState().hideProgress();
                        getViewState().showError(new BookingException(e));
                    });
        } else {
            getViewState().onPickupTimeSelect(bookingDate, holdOffMinutes, activated, flightNumber, bookingStop, departureAirport);
        }
    }

    public void onPickupNowSelect() {
        onPickupTimeSelect(null);
    }

    public void onMapReady() {
        showAddress(bookingStop);
    }

    /**
     * Turning the link on enables selection only once a flight number, arrival date and extra
     * minutes are all present. Turning it off always re-enables selection and restores the Now
     * button if that option is allowed.
     */
    public void onSwitchActivated(boolean isChecked) {
        activated = isChecked;
        if (activated) {
            getViewState().setNowButtonVisible(false);
            getViewState().showFlightDetails();

            // Departure airport and flight status are shown only when a departure airport is
            // known.
            if (StringUtils.isNotEmpty(departureAirport)) {
                getViewState().showDepartureAirport(departureAirport);

                if (bookingStop.shouldShowFlightStatus()) {
                    getViewState().setFlightStatusVisible(true);
                    getViewState().showFlightStatus(DateUtilities.flightStatusWithDelay(flightDelay));
                }
            }

            updateSelectButton();
        } else {
            getViewState().showTimePicker();
            getViewState().setNowButtonVisible(nowOptionEnabled);
            getViewState().setSelectButtonEnabled(true);
        }
    }

    private void updateSelectButton() {
        getViewState().setSelectButtonEnabled(flightDetailsAreEntered());
    }

    private boolean flightDetailsAreEntered() {
        return extraMinutesAreEntered() && StringUtils.isNotBlank(flightNumber) && date != null;
    }

    private boolean extraMinutesAreEntered() {
        return extraMinutes >= 0;
    }

    public void onFlightNumberClicked() {
        ApplicationLog.logEvent("CalculationPU", new BundleBuilder()
                .put("action", "Link to PU")
                .build());
        // Aliases on the stop are corrected before it is handed to the flight details screen.
        new AddressCorrector(new SpecialAddressProvider(bookingDataBaseHelper))
                .correctAliases(Collections.singletonList(bookingStop));
        getViewState().openFlightDetails(bookingStop, date);
    }

    public void onExtraTimeClicked() {
        // The picker opens on the current value, or on the configured default while none is
        // entered.
        int minutes = extraMinutesAreEntered() ? extraMinutes : propertiesProvider.getDefaultHoldOffTime();
        getViewState().openExtraTime(minutes);
    }

    public void onExtraTimeSelected(int minutes) {
        setExtraMinutes(minutes);
        tryToSetCurrentTime();
        updateSelectButton();
    }

    /**
     * The shown pickup time is arrival plus flight delay plus extra minutes, e.g. 14:00 + 20 + 15
     * = 14:35; it is hidden until both the date and the minutes exist.
     */
    private void tryToSetCurrentTime() {
        if (date != null && extraMinutesAreEntered()) {
            Date current = DateUtilities.getDateWithDelayInMinutes(date, flightDelay + extraMinutes);
            getViewState().setCurrentPickupTime(formatUtilities.formatDateWithTimeZone(current, false));
        } else {
            getViewState().hideCurrentPickupTime();
        }
    }

    public void continueWorkflow() {
        int holdOffMinutes = activated ? this.extraMinutes : 0;
        getViewState().onPickupTimeSelect(bookingDate, holdOffMinutes, activated, flightNumber, bookingStop, departureAirport);
    }

    /**
     * Stores the chosen flight on both the presenter and the stop, then refreshes the view from
     * those values. When no extra minutes exist yet, it opens the extra-time picker, and
     * onExtraTimeSelected later completes the selection.
     */
    public void onFlightDetailsSelected(Date flightArrivalDate, String flightNumber, FlightStatus flightStatus, Address address, String departureAirport, int delay) {
        this.date = flightArrivalDate;
        this.flightDelay = delay;
        this.flightNumber = flightNumber;
        this.flightDelay = delay;
        this.departureAirport = departureAirport;
        bookingStop.setDepartureAirport(this.departureAirport);
        bookingStop.setFlightNumber(this.flightNumber);
        bookingStop.setFlightDelay(this.flightDelay);
        // The status goes onto the stop before shouldShowFlightStatus is consulted below; a null
        // status keeps the stop's previous one.
        updateFlightStatus(flightStatus);
        updateExtraMinutesVisibility();

        tryToSetCurrentTime();
        updateSelectButton();

        getViewState().setFlightDetails(this.flightNumber + ", " + formatUtilities.formatDateWithTimeZone(flightArrivalDate, false));
        getViewState().showDepartureAirport(this.departureAirport);
        if (bookingStop.shouldShowFlightStatus()) {
            getViewState().setFlightStatusVisible(true);
            getViewState().showFlightStatus(DateUtilities.flightStatusWithDelay(this.flightDelay));
        } else {
            getViewState().setFlightStatusVisible(false);
        }
        updatePickup(address);
        if (extraMinutes == -1) {
            int minutes = propertiesProvider.getDefaultHoldOffTime();
            getViewState().openExtraTime(minutes);
        }
    }

    private void updatePickup(Address address) {
        if (address != null) {
            // A null address leaves the stop and the map unchanged.
            bookingStop.merge(new AddressPlace(address));
            showPlace();
        }
    }

    private void updateFlightStatus(FlightStatus flightStatus) {
        if (flightStatus != null) {
            bookingStop.setFlightStatus(flightStatus);
        }
    }

    /**
     * The extra-minutes row is shown once the stop has a flight number or minutes have been
     * chosen, and it is never hidden again within one flow.
     */
    private void updateExtraMinutesVisibility() {
        boolean visible = hasFlightNumber(bookingStop) || extraMinutesAreEntered();
        getViewState().setExtraMinutesVisible(visible);
    }
}
