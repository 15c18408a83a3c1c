/*
 * View told the outcome of a price check: booking availability, a non-modal booking error, a
 * service, stops or payment method error, or that no errors were found.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import java.util.Set;

public interface GetPriceView extends ProgressMvpView {

    void showBookingAvailable(boolean available);

    void showNonModalError(BookingException e);

    void showServiceError();

    void onNoErrors();

    void showStopsError(Set<BookingStop> invalidStops);

    void showMethodOfPaymentError();
}
