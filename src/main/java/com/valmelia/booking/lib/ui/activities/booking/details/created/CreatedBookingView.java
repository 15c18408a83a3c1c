/*
 * Declares the calls a presenter makes to display a created booking: toolbar and status text,
 * driver, vehicle, price, extras, references and map content, plus dialogs and navigation.
 * CreatedBookingView$$State implements each of these by queuing the call as a command. The two
 * methods annotated with AddToEndSingleStrategy keep only their latest call. showProgress,
 * hideProgress and showError are implemented with @Override in that class but are not declared
 * here, so they come through ProgressMvpView.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.created;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.MapPoint;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import java.util.List;

/**
 * Because it extends ProgressMvpView, an implementer also has to handle the progress and error
 * calls that come through it.
 */
public interface CreatedBookingView extends ProgressMvpView {

    void setToolbarText(String toolbarText);

    void setRateButtonVisible(boolean visible);

    void setRatingVisible(boolean visible);

    void showRating(float jobRating, String ratingComment);

    void setShareTrackingLinkVisible(boolean visible);

    void setDriverDetailsVisible(boolean visible);

    void setCallButtonVisible(boolean visible);

    void setAddExtrasVisible(boolean visible);

    void showDriverName(String driverName);

    void showVehicleName(String vehicleName);

    void showVehicleRegNumber(String regNumber);

    void setCallButtonDividerVisible(boolean visible);

    void showCallButtonText(String callButtonText);

    void setCancelButtonVisible(boolean visible);

    void setCancelButtonDividerVisible(boolean visible);

    void setCancelledStatusVisible(boolean visible);

    void showCancelledStatus(String cancelledStatus);

    void setPriceLabelVisible(boolean visible);

    void showPriceLabel(String priceLabel);

    void setFinalPriceVisible(boolean visible);

    void showFinalPrice(String finalPriceString);

    void setFinalPriceWithoutDiscount(String priceString);

    void setFinalPriceWithoutDiscountVisible(boolean visible);

    void setBookingExtrasVisible(boolean visible);

    void showBookingExtras(String bookingExtras);

    void setReferencesVisible(boolean visible);

    void showBookingReferences(List<Reference> references);

    void setPassengerAndExtrasSectionVisible(boolean visible);

    void showPassengersAndExtrasTitle(String passengersAndExtrasTitle);

    void setPassengersVisible(boolean visible);

    void setDriverNameVisible(boolean visible);

    void setShareTrackingDividerVisible(boolean visible);

    void setBookingStatusVisible(boolean visible);

    void showBookingStatus(String status);

    /**
     * colorResource arrives as an int with no checks on this path; the implementer decides how to
     * use it.
     */
    void setBookingStatusBackground(int colorResource);

    void setBookingStatusTextColor(int colorResource);

    void setWaitingForDriverMessageVisible(boolean visible);

    void showDriverSearchProgress(boolean visible);

    void setToolbarNavigationVisible(boolean visible);

    /**
     * The annotation makes a new route replace the previously queued one, so a view restored later
     * receives only the latest stop and route lists.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showBookingRoute(List<LatLng> stopPoints, List<LatLng> routePoints);

    void finishActivity();

    void openOptionsMenu(boolean sendReceiptAvailable, boolean active, boolean cash);

    void showModalError(BookingException exception, String errorMessage);

    void showCancelDialog(String title, String body);

    /**
     * remoteId is a primitive long, so unlike openSendReceiptScreen this dialog cannot receive a
     * null id.
     */
    void showNoDriversDialog(String title, String body, long remoteId);

    void onBookingCancelled();

    void openPickupScreen();

    /**
     * remoteId is boxed and may be null, while openRatingScreen and showNoDriversDialog take a
     * primitive long.
     */
    void openSendReceiptScreen(String email, Long remoteId, boolean cash);

    void shareLink(String link);

    void callNumber(String phoneNumber);

    void clearDriverMarker();

    void showPinWithoutEta(MapPoint currentMapPoint);

    /**
     * pickupLatitude and pickupLongitude are boxed Double values, so null can reach the view.
     */
    void showPinWithEta(String estimateArrivalTime, MapPoint currentMapPoint, Double pickupLatitude, Double pickupLongitude);

    void showAreYouSureCancelDialog(String message);

    void openRatingScreen(long remoteId);

    void openConfirmedBooking(Booking newBooking);

    void openBookingEditor(Booking booking);

    void clearMap();

    /**
     * Follows the same keep-only-the-latest rule as showBookingRoute, so the moveMap replayed is
     * the one from the most recent call.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showStopsOnMap(List<LatLng> stopPoints, boolean moveMap);

    void repeatBooking(Booking booking);

    void returnBooking(Booking booking);
}
