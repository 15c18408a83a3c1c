/*
 * Drives a flight-details screen: it looks up the landing dates of a flight number at the current
 * airport, shows them in a picker, and checks the chosen date with the server before reporting it
 * to the view. init must run first, because every later call reads the web client, airport name
 * and format utilities it sets. A successful lookup in flightNumberEntered fills flightDates,
 * departureAirport and lastReceivedResponse on the main thread, and onSelectClicked and
 * onCurrentItemChanged read them. When validation returns a warning, its result waits in fields
 * until one of the warning buttons is clicked.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.flightdetails;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.FlightDatesResponse;
import com.valmelia.booking.lib.model.FlightStatus;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.FlightValidationRecord;
import com.valmelia.booking.lib.network.http.response.Warning;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.DateUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Moxy supplies the view state, so every getViewState() call goes through it rather than straight
 * to a view. The fields carry state from one user action to the next.
 */
@InjectViewState
public class FlightDetailsPresenter extends MvpPresenter<FlightDetailsView> {

    public static final String TAG = "FlightDetailsPresenter";
    private String airportName;
    private FormatUtilities formatUtilities;
    private WsClient wsClient;
    /**
     * Calendars from the last successful lookup, in the same order as the formatted strings shown
     * in the picker, so a picker index is also an index into this list.
     */
    private List<Calendar> flightDates;
    private String flightNumber;
    /**
     * Filled by a successful validation so the positive warning button can report the same result
     * later.
     */
    private Date selectedDate;
    /**
     * Date given to init, used to preselect a picker entry and as the landing time in
     * warning-action logs.
     */
    private Date date;
    private FlightStatus flightStatus;
    private Address arrivalAirport;
    private String departureAirport;
    private int flightDelay;
    /**
     * Kept so that picker moves can look up each entry's departure airport.
     */
    private FlightDatesResponse lastReceivedResponse;

    /**
     * Shows the given flight number and starts the date lookup at once, so a screen opened with a
     * number loads its dates without further input.
     */
    public void init(WsClient wsClient, String airportName, String flightNumber, Date date) {
        this.wsClient = wsClient;
        this.airportName = airportName;
        this.date = date;
        formatUtilities = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();
        getViewState().setFlightNumber(flightNumber);
        flightNumberEntered(flightNumber);
    }

    /**
     * A blank number only hides the landing time and disables select. It leaves flightDates from
     * an earlier lookup unchanged.
     */
    public void flightNumberEntered(final String flightNumber) {
        if (StringUtils.isNotBlank(flightNumber)) {
            getViewState().showFlightDatesProgress();
            // The calendars are parsed and formatted on the io thread; flightDates is assigned on
            // the main thread together with the shown result.
            wsClient.getFlightDates(flightNumber, airportName)
                    .subscribeOn(Schedulers.io())
                    .map(this::parseCalendarsFromStrings)
                    .flatMap(checkAirportsNotEmpty())
                    .map(response -> {
                        // The strings are formatted from the same calendar list that becomes
                        // flightDates, so string i and calendar i describe the same flight.
                        response.setFormattedDates(formatFlightDates(response.getCalendars()));
                        return response;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(() -> getViewState().hideFlightDatesProgress())
                    .subscribe(flightDatesResponse -> {
                        ApplicationLog.logEvent("FlightDetails",
                                new BundleBuilder()
                                        .put("success", "true")
                                        .put("flight_number", flightNumber).build());
                        lastReceivedResponse = flightDatesResponse;
                        flightDates = flightDatesResponse.getCalendars();
                        getViewState().clearFocus();
                        getViewState().hideError();
                        getViewState().setLandingTimeVisible(true);
                        getViewState().setSelectEnabled(true);
                        getViewState().showResult(flightDatesResponse.getFormattedDates());
                        departureAirport = flightDatesResponse.getDepartureAirportName();
                        getViewState().showDepartureAirport(departureAirport);
                        // Runs after showResult so the index it sets refers to the list just
                        // shown.
                        setPickedDateIfExists();
                    }, throwable -> {
                        handleException(throwable);
                        ApplicationLog.logEvent("FlightDetails",
                                new BundleBuilder()
                                        .put("success", "false")
                                        .put("flight_number", flightNumber)
                                        .put("error", "remote").build());
                    });
        } else {
            getViewState().setLandingTimeVisible(false);
            getViewState().setSelectEnabled(false);
        }
    }

    /**
     * Network failures, and BAD_REQUEST or FORBIDDEN codes, get a modal error; other communication
     * failures get an inline error. Any other throwable, including the "No airports"
     * BookingException, is wrapped in a new BookingException.
     */
    private void handleException(Throwable throwable) {
        if (throwable instanceof CommunicationException) {
            CommunicationException exception = (CommunicationException) throwable;

            // getCode() is only compared once getCodes() is known to be non-empty.
            if (exception.isNetworkError() || (CollectionUtils.isNotEmpty(exception.getCodes()) && (exception.getCode() == CommunicationException.BAD_REQUEST_ERROR || exception.getCode() == CommunicationException.FORBIDDEN_ERROR))) {
                getViewState().showModalError(exception);
            } else {
                getViewState().showError(exception);
            }
        } else {
            getViewState().showError(new BookingException(throwable));
        }
    }

    /**
     * Selects the first calendar for which diffInMinutes against the init date is below one. A
     * null date or no match leaves the picker where it is.
     */
    private void setPickedDateIfExists() {
        if (date != null) {
            for (int i = 0; i < flightDates.size(); i++) {
                Calendar calendar = flightDates.get(i);
                if (DateUtilities.diffInMinutes(calendar.getTime(), date) < 1) {
                    getViewState().setPickerCurrentItem(i);
                    return;
                }
            }
        }
    }

    @NonNull
    private Func1<FlightDatesResponse, Observable<FlightDatesResponse>> checkAirportsNotEmpty() {
        // CollectionUtils.isNotEmpty is false for null as well as empty, so both cases end the
        // stream with an error that reaches handleException.
        return flightDatesResponse -> {
            if (!CollectionUtils.isNotEmpty(flightDatesResponse.getAirports())) {
                return Observable.error(new BookingException.Builder().msg("No airports").build());
            } else {
                return Observable.just(flightDatesResponse);
            }
        };
    }

    /**
     * One list is reused: it is cleared and refilled for each airport component.
     */
    @NonNull
    private FlightDatesResponse parseCalendarsFromStrings(FlightDatesResponse flightDatesResponse) {
        //holds the date strings of the current airport component
        List<String> strings = new ArrayList<>();
        for (FlightDatesResponse.AirportComponent component: flightDatesResponse.getAirports()) {
            strings.clear();
            strings.addAll(component.getDates());
            // Each component's parsed calendars are added to the response along with that
            // component's departure airport name.
            flightDatesResponse.addCalendars(FlightDetailsUtils.parseCalendarsFromStrings(strings), component.getDepartureAirportName());
        }
        return flightDatesResponse;
    }

    @NonNull
    private String[] formatFlightDates(List<Calendar> calendars) {
        List<String> formatedFlightDates = FlightDetailsUtils.formatFlightDates(calendars);
        // Passing a presized array lets toArray fill that array instead of allocating a new one.
        return formatedFlightDates.toArray(new String[formatedFlightDates.size()]);
    }

    /**
     * The index is a picker position, so it must be valid in flightDates, which needs a completed
     * lookup. The flight number is stored for the back, warning and log calls that follow.
     */
    public void onSelectClicked(int index, String flightNumber) {
        this.flightNumber = flightNumber;
        Date paramDate = flightDates.get(index).getTime();
        getViewState().showProgress();
        // The picked calendar's time is sent as a JSON-formatted date, together with the flight
        // number and airport name.
        wsClient.validateFlightDetails(formatUtilities.formatDateForJson(paramDate), flightNumber, airportName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(flightValidationRecordWarningWsResponse -> {
                    ApplicationLog.logEvent("FlightLandingTime",
                            new BundleBuilder()
                            .put("success", "true")
                            .put("landing_time", formatUtilities.formatDateForJson(paramDate))
                            .put("flight_number", flightNumber)
                            .build());
                    getViewState().hideProgress();

                    FlightValidationRecord flightValidationRecord = flightValidationRecordWarningWsResponse.getFirst();
                    Warning warning = flightValidationRecordWarningWsResponse.getWarning();
                    // Stored before the warning branch so that onPositiveWarningButtonClicked can
                    // report exactly this validation.
                    this.selectedDate = paramDate;
                    this.flightStatus = flightValidationRecord.getFlightStatus();
                    this.arrivalAirport = flightValidationRecord.getArrivalAirport();
                    this.flightDelay = flightValidationRecord.getFlightDelay();
                    // With no warning the selection is reported at once with a null arrival
                    // airport. With a warning, the arrival airport is passed on only if the
                    // positive button is clicked.
                    if (warning == null) {
                        getViewState().onFlightDateSelected(flightNumber, selectedDate, flightStatus, null, departureAirport, flightDelay);
                    } else {
                        getViewState().showWarning(warning.getPositiveButton(), warning.getNegativeButton(), warning.getWarningMessage());
                        ApplicationLog.logEvent("FlightPUChange", new BundleBuilder()
                                .put("flight_number", flightNumber)
                                .put("landing_time", formatUtilities.formatDateForJson(paramDate))
                                .put("flight_checker_pu", arrivalAirport)
                                .put("current_pu", airportName)
                                .build());
                    }
                }, throwable -> {
                    ApplicationLog.logEvent("FlightLandingTime",
                            new BundleBuilder()
                                    .put("success", "false")
                                    .put("flight_number", flightNumber)
                                    .put("landing_time", formatUtilities.formatDateForJson(paramDate))
                                    .put("error", "remote")
                                    .build());
                    // Progress is hidden before the error is shown, whichever error view
                    // handleException picks.
                    getViewState().hideProgress();
                    handleException(throwable);
                });
    }

    /**
     * The flight number here is the last one passed to onSelectClicked, so it is null if select
     * was never clicked.
     */
    public void onBackPressed() {
        ApplicationLog.logEvent("FlightDetails",
                new BundleBuilder()
                        .put("action", "back")
                        .put("flight_number", flightNumber)
                        .build());
    }

    /**
     * Completes a selection that was held back by a warning, now passing the arrival airport from
     * validation.
     */
    public void onPositiveWarningButtonClicked(String positiveButton) {
        getViewState().onFlightDateSelected(flightNumber, selectedDate, flightStatus, arrivalAirport, departureAirport, flightDelay);
        logWarningActionSelected(positiveButton);
    }

    /**
     * Only logs the choice; no selection reaches the view.
     */
    public void onNegativeWarningButtonClicked(String negativeButton) {
        logWarningActionSelected(negativeButton);
    }

    private void logWarningActionSelected(String action) {
        ApplicationLog.logEvent("FlightPUChangeAction", new BundleBuilder()
                .put("flight_number", flightNumber)
                .put("landing_time", formatUtilities.formatDateForJson(date))
                .put("flight_checker_pu", arrivalAirport)
                .put("current_pu", airportName)
                .put("action", action)
                .build());
    }

    /**
     * current is a picker index into lastReceivedResponse, so this depends on a successful lookup
     * having already happened.
     */
    public void onCurrentItemChanged(Integer current) {
        departureAirport = lastReceivedResponse.getDepartureAirportName(current);
        getViewState().showDepartureAirport(departureAirport);
    }
}
