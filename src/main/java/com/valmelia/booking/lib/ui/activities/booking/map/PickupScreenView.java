/*
 * Lists the calls the pickup presenter makes on its screen, and the strategy the view state uses
 * to keep each one. The three calls marked OneExecutionStateStrategy run once and are never
 * replayed; the unmarked ones are kept and replayed in order when a view re-attaches.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import java.util.List;

public interface PickupScreenView extends ProgressMvpView {
    void showBookingServices(List<BookingService> services);

    void setPickupTime(int responseTime, long serviceId);

    /**
     * Replaying this after recreation would open the details screen a second time, so it runs only
     * once.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void openBookingDetails(Booking booking, ResponseTimeRange expectedTimeArrival);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openAddressPick(Booking booking, boolean isPickupPicked);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void movePickerToLocation(Double latitude, Double longitude);

    void setAddressText(String text);

    void showVehicles(List<VehicleInfo> vehicles);

    void moveToCurrentLocation(boolean requestLocation);

    void setPickupLaterVisible(boolean visible);
}
