/*
 * View for checking a drop point: it takes the resolved address, availability, warnings that may
 * offer a call, the stop number, address text and a response time.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface CheckDropAvailabilityView extends ProgressMvpView {

    void onAddressReceived(Address address);

    void setAvailable(boolean available);

    void showWarning(String warningMessage, boolean withCall);

    void hideWarning();

    void showStopsNumber(int stopOrder);

    void clearText();

    /**
     * Boxed Integer, so the value may be null.
     */
    void showResponseTime(Integer responseTime);

    void showAddress(String address);
}
