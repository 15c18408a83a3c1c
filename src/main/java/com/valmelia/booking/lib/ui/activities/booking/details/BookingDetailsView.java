/*
 * Declares the calls a presenter makes to fill in and toggle the booking details screen: text and
 * icon values, visibility and enabled switches, and opening the pickup location screen. Every
 * method returns void, which lets the state class record each call as a command and replay it on a
 * view that attaches later.
 */
package com.valmelia.booking.lib.ui.activities.booking.details;

import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import java.util.List;

/**
 * The state class also overrides progress and error methods that are not declared here, so those
 * must come in through ProgressMvpView.
 */
public interface BookingDetailsView extends ProgressMvpView {
    void showBookingPassengers(int count);

    void showBookingNotes(String notes);

    void showBooker(String name, String phoneNumber, String email);

    /**
     * The state class replays the list object passed here, not a copy, so changes made to that
     * list afterwards show up on replay.
     */
    void showBookingStops(List<BookingStop> stopList, boolean deletionEnabled);

    void showBookingService(String name, String description);

    void showPickupTime(String time, boolean isAsap);

    void showFlightStatus(String statusText);

    void showDepartureAirport(String airportText);

    void showFlightDate(String flightDate);

    void showConfirmationNote(CharSequence charSequence);

    void showExtraFlightTime(String extraFlightTime);

    void showFlightInformation(String information);

    void showFareAmount(String fareString);

    void showLoyaltyCardAmountSmall(String pointsString);

    void showLoyaltyCardAmount(String pointString);

    void showPassportError();

    void showPassport(String passport);

    void showPaymentTypeIcon(int iconId);

    void showCreditCardType(int imageResId);

    void showMethodOfPaymentText(String methodOfPaymentText);

    void setPickupLocationText(String text);

    void openPickupLocationScreen(String pickupLocationText);

    void setAddNotesText(String text);

    void setMoreVehiclesNoteMessage(String message);

    /**
     * start and end go to the view as given. Nothing in the state class checks them against the
     * message length.
     */
    void setMoreVehiclesNoteSpanBorders(int start, int end);

    void setServiceVisible(boolean visible);

    void setAddStopVisible(boolean visible);

    void setAddNotesVisible(boolean visible);

    void setOrLabelVisible(boolean visible);

    void setAddStopOrNotesVisible(boolean visible);

    void setDividersVisible(boolean visible);

    void setPickupTimeVisible(boolean visible);

    void setChangeMOPEnabled(boolean enabled);

    void setMethodOfPaymentIsLink(boolean isLink);

    void setCreditCardTypeVisible(boolean visible);

    void setPassportVisible(boolean visible);

    void setFareAndLoyaltyContainerVisible(boolean visible);

    void setLoyaltyCardFilledContainerVisible(boolean visible);

    void setFlighStatusVisible(boolean visible);

    void setExtraFlightTimeVisible(boolean visible);

    void setFlightInformationVisible(boolean visible);

    void setConfirmationNoteVisibility(boolean visible);

    void setMoreVehiclesNoteVisibility(boolean visible);

    void setPickupLocationVisible(boolean visible);

    void setBookerDetailsVisible(boolean visible);

    void setBookingDetailsEnabled(boolean enabled);
}
