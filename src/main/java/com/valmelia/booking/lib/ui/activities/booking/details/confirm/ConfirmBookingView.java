/*
 * Declares every operation a presenter can ask the confirm-booking screen to perform, from showing
 * stops, route, price, passengers and references to opening editors, selectors and payment
 * screens. The view-state class implements this same interface, so a presenter calling it goes
 * through the command queue before a real view is reached. showProgress, hideProgress and
 * showError are not declared here and come from ProgressMvpView or its supertypes.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import com.google.android.gms.maps.model.LatLng;
import com.judopay.Judo;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.model.PaymentMethod;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Any method added here needs a matching override and command class in the view-state class, since
 * that class implements this interface and must provide every method.
 */
public interface ConfirmBookingView extends ProgressMvpView {

    void setBookingExtrasVisible(boolean visible);

    void showBookingExtras(String text);

    void showBookingNotes(String text);

    void openExtrasSelector(Booking booking);

    void openAddCreditCardActivity();

    /**
     * The six arguments are captured in this order by the pickup-time command and passed back in
     * the same order on replay.
     */
    void openPickupTimeSelector(BookingDate bookingDate, BookingStop pickupStop, int expectedArrivalTime, long remoteId, boolean linkSwitchEnabled, String departureAirport);

    void showLandingOptionVisible(boolean visible, String text);

    void openPassengersEditor(int passengersNumber, int seatsNumber);

    void showBookingPassengers(int number);

    void openBookerEditor(Passenger passenger);

    void showBooker(String name, String mobile, String email);

    void openMethodOfPaymentSelector(PaymentMethod selector);

    void showBookingStops(List<BookingStop> stops, boolean deletionEnabled);

    void clearRoute();

    void openStopSelector(Booking booking, BookingStop bookingStop, int index, boolean add);

    void showBookingServicesSelector(Booking booking, List<BookingService> bookingServices);

    void openReferenceSelector(Reference reference);

    void showBookingRoute(List<LatLng> stopLocations, List<LatLng> path);

    void showBookingService(String name, String description);

    void setToolbarText(String text);

    void showBookingPrice(String price);

    void showRevertChangesBookingDialog(Booking booking);

    void cancel();

    void showStopsOnMap(List<LatLng> stopLocations);

    void openPayByLoyaltyCardScreen(LoyaltyCard loyaltyCard, double initialAmount, double totalPrice);

    void setPayByLoyaltyCardVisible(boolean visible);

    void openConfirmedBooking(Booking confirmedBooking);

    void performCall();

    void showPassengersAndExtrasTitle(String title);

    void setAddExtrasVisible(boolean visible);

    void setPassengerAndExtrasSectionVisible(boolean visible);

    void setPassengersVisible(boolean visible);

    void setReferencesVisible(boolean visible);

    /**
     * clearBadReferences is passed through by the view state without being read; only the view
     * implementation gives it meaning.
     */
    void showBookingReferences(List<Reference> references, boolean clearBadReferences);

    void showNonModalError(BookingException e);

    void openNotesEditor(String notes);

    void onNoErrors();

    void showReferenceError(Set<Reference> badReferences);

    void openTransferDetailsScreen(String flightNumber, Date scheduledArrivalDate);

    void openAddMissingStopSelector(Booking booking, BookingStop bookingStop, int stopOrder);

    void setPickupTimeEnabled(boolean enabled);

    /**
     * openPaymentScreen and openPreAuthScreen take the same Judo type but are queued as separate
     * commands with separate tags.
     */
    void openPaymentScreen(Judo judo);

    void openPreAuthScreen(Judo judo);

    void showPreAuthMessage(String message);
}
