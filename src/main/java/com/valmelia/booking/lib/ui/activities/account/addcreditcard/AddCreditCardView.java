/*
 * Declares what a presenter can ask of the add-credit-card screen: filling card fields, toggling
 * section visibility and per-field error flags, enabling save, showing a card-type icon, warnings,
 * and the saved card; progress and error calls come through ProgressMvpView.
 */
package com.valmelia.booking.lib.ui.activities.account.addcreditcard;

import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import io.card.payment.CardType;

/**
 * Every method returns void, so AddCreditCardView$$State can record each call as a command and
 * replay it later.
 */
public interface AddCreditCardView extends ProgressMvpView {

    void setHolderName(String holderName);

    void setCCNumber(String ccNumber);

    void setExpiryDate(String expiryDate);

    void setPostcodeVisible(boolean visible);

    void setBillingAddressVisible(boolean visible);

    void onCreditCardSaved(CreditCard card);

    void showCcIcon(CardType cardType);

    void showCCVError(boolean error);

    void showHolderNameError(boolean error);

    void showCVVError(boolean error);

    void showExpiryDateError(boolean error);

    void showPostcodeError(boolean error);

    void setSaveEnabled(boolean enabled);

    void setCCNumberMaxLength(int maxLength);

    void showWarning(String message);

    void showBillingAddressError(boolean error);

    /**
     * Takes no arguments; what listener is installed is left to the implementing view.
     */
    void setOnActionListener();
}
