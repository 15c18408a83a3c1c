/*
 * Payment-method selector view that also shows loading progress and errors for the payment-method
 * section.
 */
package com.valmelia.booking.lib.ui.activities.profile.browser;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.activities.booking.methodofpayment.MethodOfPaymentSelectorView;

/**
 * Method of payment interface
 */
public interface MethodOfPaymentProfileSelectorView extends MethodOfPaymentSelectorView {
    void showMopProgress();

    void hideMopProgress();

    void showMopError(BookingException ex);
}
