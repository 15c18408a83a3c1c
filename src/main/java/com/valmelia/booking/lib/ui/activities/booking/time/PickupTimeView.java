/*
 * Declares the calls a presenter makes on the pickup-time screen. PickupTimeView$$State implements
 * it to record and replay these calls, and the progress calls and the single-argument showError
 * come in through ProgressMvpView.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.mvpbase.ExecuteAndClearStateStrategy;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import java.util.Calendar;
import java.util.Date;

public interface PickupTimeView extends ProgressMvpView {
    void showAddress(String place, double latitude, double longitude);
    /**
     * Has six parameters, and the state class stores all of them so the same selection can be
     * delivered again to a later view.
     */
    void onPickupTimeSelect(BookingDate date,
                            int holdOff,
                            boolean linkedToLanding,
                            String flightNumber,
                            BookingStop bookingStop,
                            String departureAirport);

    void openFlightDetails(BookingStop bookingStop, Date date);
    void setLinkToLandingVisible(boolean airport);
    void showFlightDetails();
    void showTimePicker();
    void setFlightStatusVisible(boolean visible);
    void setFlightDetails(String flightDetails);
    void showFlightStatus(String flightStatus);
    void showDepartureAirport(String departureAirport);
    void openExtraTime(int extraMinutes);
    void setExtraMinutes(String string);
    void setCurrentPickupTime(String string);
    void hideCurrentPickupTime();
    void setNowButtonVisible(boolean visible);

    /**
     * Gives this method its own strategy. The other methods here have no annotation, and their
     * commands use AddToEndStrategy.
     */
    @StateStrategyType(ExecuteAndClearStateStrategy.class)
    void setLinkToLandingActivated(boolean checked);
    void showBookingDate(Calendar start, Calendar selected);

    void showError(BookingException exception, boolean cancelable);
    void setExtraMinutesVisible(boolean visible);

    void setSelectButtonEnabled(boolean enabled);
}
