/*
 * View for the booking availability check: it takes the response time range, the resolved address,
 * time text and warnings that may offer a call.
 */
package com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability;

import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface CheckBookingAvailabilityView extends ProgressMvpView {

    void setResponseTimeRange(ResponseTimeRange responseTimeRange);

    void onAddressReceived(Address address);

    void setTimeValueText(String timeText);

    /**
     * Availability is set by two argument-free calls, setAvailable and setNotAvailable, rather
     * than by a flag.
     */
    void setAvailable();

    void showWarning(String warningMessage, boolean withCall);

    void hideWarning();

    void setNotAvailable();

    void showCheckBookingAvailabilityError(boolean responseBlock);
}
