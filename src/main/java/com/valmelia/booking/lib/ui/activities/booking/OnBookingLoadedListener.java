/*
 * Callback receiving a loaded Booking through its single method.
 */
package com.valmelia.booking.lib.ui.activities.booking;

import com.valmelia.booking.lib.model.Booking;

public interface OnBookingLoadedListener {

    void onBookingLoaded(Booking booking);
}
