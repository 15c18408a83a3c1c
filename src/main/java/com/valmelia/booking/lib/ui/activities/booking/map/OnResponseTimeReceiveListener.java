package com.valmelia.booking.lib.ui.activities.booking.map;

import com.valmelia.booking.lib.model.ResponseTimeRange;

/**
 * Told by CheckBookingAvailabilityPresenter when an availability check returns a response time.
 */
public interface OnResponseTimeReceiveListener {
    void onResponseTimeReceived(ResponseTimeRange responseTimeRange);
}
