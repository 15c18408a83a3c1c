/*
 * Calls the presenter makes on the booking list screen, on top of the progress calls taken from
 * ProgressMvpView. showBookings is marked so that only its latest call is kept for replay.
 */
package com.valmelia.booking.lib.ui.activities.bookinglist;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import java.util.List;

interface BookingListView extends ProgressMvpView {
    void openBookingDetails(Long remoteId);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void showBookings(List<Booking> current, List<Booking> recent);
    void showError(Throwable e);
}
