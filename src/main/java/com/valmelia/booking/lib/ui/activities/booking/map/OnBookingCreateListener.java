package com.valmelia.booking.lib.ui.activities.booking.map;

import com.valmelia.booking.lib.model.Booking;

/**
 * Told by BookingPresenter each time its booking is created or replaced.
 */
public interface OnBookingCreateListener {
    void onBookingCreated(Booking booking);
}
