/*
 * Declares the calls a presenter uses to drive the booker editor screen: filling passenger fields,
 * showing or hiding the passport, flagging per-field errors, moving focus and finishing with a
 * Passenger.
 */
package com.valmelia.booking.lib.ui.activities.booking.booker;

import com.arellomobile.mvp.MvpView;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.model.Passenger;

public interface BookerEditorView extends MvpView {
    public void showPassengerName(String name);

    public void showPassengerCountryCode(CountryCode countryCode);

    public void showPassengerPhone(String phone);

    public void showPassengerPassport(String passport);

    public void showPassengerMail(String mail);

    public void setPassportVisible(boolean visible);

    public void openCountryCodeSelector(CountryCode countryCode);

    /**
     * BookerEditorView$$State queues this call like the others, so a view that attaches later can
     * receive it again.
     */
    public void complete(Passenger newPassenger);

    public void showErrorMessage(String errorMessage);

    public void showPhoneError(boolean mShowError);

    public void showMailError(boolean mShowError);

    public void showNameError(boolean mShowError);

    public void showPassportError(boolean mShowError);

    public void setPhoneFocused();
}
