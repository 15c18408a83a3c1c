/*
 * Declares the calls a presenter can make on the method-of-payment screen: filling the card list,
 * marking cash, card or account as selected, flagging an invalid card, opening the new-card
 * editor, and toggling which payment types, fee information and the add-card control are visible.
 */
package com.valmelia.booking.lib.ui.activities.booking.methodofpayment;

import com.arellomobile.mvp.MvpView;
import com.valmelia.booking.lib.model.CreditCard;

import java.util.List;

public interface MethodOfPaymentSelectorView extends MvpView {
    void showCreditCards(List<CreditCard> creditCards);

    void setCashSelected();

    void setCreditCardSelected(CreditCard creditCard);

    void setCreditCardInvalid(CreditCard creditCard);

    void onCreditCardSelected(CreditCard creditCard);

    void onCashSelected();

    void openNewCreditCardEditor();

    void setAccountSelected();

    void onAccountSelected(CreditCard creditCard);

    void setAccountPaymentTypeVisible(boolean visible);

    void setCashPaymentTypeVisible(boolean visible);

    void setCardPaymentTypeVisible(boolean visible);

    void setFeeInformationVisible(boolean visible);

    void setAddCardVisible(boolean visible);

    void setFeeInformationText(String feeMessage);
}
