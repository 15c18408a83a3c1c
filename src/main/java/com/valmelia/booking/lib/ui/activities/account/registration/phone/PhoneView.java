/*
 * Declares the calls a presenter makes on the phone-entry registration screen; each annotation
 * picks how the state class queues that call for replay.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.phone;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoView;

public interface PhoneView extends RegistrationInfoView {

    /**
     * One-time: the check result reaches a view once and is not replayed on reattach.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void onPhoneChecked(String phone);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void showCountryCode(CountryCode countryCode);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openCountryCodeSelector(CountryCode countryCode);

    /**
     * Not annotated here; the state class queues it with AddToEndStrategy.
     */
    void showEnterPhoneText(String text);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void showNationalNumber(String phone);

    /**
     * Redeclared to attach OneExecutionStateStrategy, so an error is shown once instead of on each
     * reattach.
     */
    @Override
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showError(BookingException e);
}
