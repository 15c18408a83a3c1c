/*
 * Drives the payment method picker on the profile screen: it works out which payment types to
 * show, loads saved credit cards, marks the default method as selected, and changes or deletes
 * cards. Choosing a default card and deleting a card go to the server first and touch local card
 * storage only after the server call succeeds. Cash and account choices change only the stored
 * default type. init must run first, because the card manager and client fields it sets are used
 * by most actions. Server calls and card list reads run on the io scheduler, and their results are
 * delivered on the main thread.
 */
package com.valmelia.booking.lib.ui.activities.profile.browser;

import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.PaymentMethod;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.utils.BundleBuilder;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class MethodOfPaymentProfileSelectorPresenter extends MvpPresenter<MethodOfPaymentProfileSelectorView> {
    /**
     * Log tag for the failures that are only logged and never shown to the user.
     */
    private static final String TAG = MethodOfPaymentProfileSelectorPresenter.class.getSimpleName();

    private CreditCardManager creditCardManager;
    private WsClient wsClient;

    public void init(CreditCardManager creditCardManager, WsClient wsClient) {
        this.creditCardManager = creditCardManager;
        this.wsClient = wsClient;
    }

    public void loadPaymentMethods() {
        // Rebuilds the selected method from the stored default type. CREDIT is paired with the
        // default card, any other type carries no card, and a null type leaves the selection null
        // so nothing is preselected.
        PaymentType type = BookingBusinessLogic.getDefaultPaymentType();
        PaymentMethod paymentMethod = null;

        if (type != null) {
            switch (type) {
                case CREDIT:
                    paymentMethod = new PaymentMethod(PaymentType.CREDIT,
                            creditCardManager.getDefaultCreditCard());
                    break;
                default:
                    paymentMethod = new PaymentMethod(type, null);
                    break;
            }
        }

        loadPaymentMethods(paymentMethod);
    }

    public void onCreditCardSelect(CreditCard creditCard) {
        getViewState().showMopProgress();

        // The local default card and payment type change only after the server accepts the card,
        // so a failed request leaves the stored defaults unchanged and only reports the error.
        wsClient.setDefaultCreditCard(creditCard)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    creditCardManager.setDefaultCreditCard(creditCard);

                    BookingBusinessLogic.setDefaultPaymentType(PaymentType.CREDIT);

                    ApplicationLog.logEvent("ChangeMOPinProfile", new BundleBuilder().put("mop", "Credit Card").build());

                    getViewState().hideMopProgress();
                    getViewState().setCreditCardSelected(creditCard);
                    getViewState().onCreditCardSelected(creditCard);
                }, e -> {
                    // An error that is already a BookingException passes through as it is;
                    // anything else is wrapped, so the view always receives a BookingException.
                    getViewState().showMopError(e instanceof BookingException ? (BookingException) e : new BookingException(e));
                    getViewState().hideMopProgress();
                });
    }

    public void onCashSelected() {
        // Cash needs no server call; only the stored default type changes.
        BookingBusinessLogic.setDefaultPaymentType(PaymentType.CASH);
        getViewState().setCashSelected();

        getViewState().onCashSelected();
    }

    public void onCreditCardDelete(CreditCard card) {
        // Chains the server delete, the local delete and a fresh read of the card list, so the
        // view receives the list without the deleted card. No progress is shown here, and a
        // failure at any step only reports the error.
        wsClient.deleteCreditCard(card)
                .subscribeOn(Schedulers.io())
                .flatMap(response -> creditCardManager.deleteCreditCard(card))
                .flatMap(integer -> loadCreditCards())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> getViewState().showCreditCards(list),
                        e -> getViewState().showMopError(e instanceof BookingException ? (BookingException) e : new BookingException(e)));
    }

    public void loadPaymentMethods(@Nullable final PaymentMethod selectedPaymentMethod) {
        List<PaymentType> availablePayments = BookingBusinessLogic.getAvailablePayments();

        // Credit counts as available only for a non-empty list that contains CREDIT. A null or
        // empty list turns off every payment type, since showPayments applies the same test.
        boolean creditAvailable = CollectionUtils.isNotEmpty(availablePayments)
                && availablePayments.contains(PaymentType.CREDIT);

        //load credit cards
        if (creditAvailable) {
            // Cards arrive asynchronously, so the card selection is applied after the list is
            // shown and after the cash or account selection below has already run. A load failure
            // is only logged and leaves the shown cards unchanged.
            loadCreditCards().subscribe(creditCards -> {
                getViewState().showCreditCards(creditCards);

                if (selectedPaymentMethod != null
                        && selectedPaymentMethod.getPaymentType() == PaymentType.CREDIT) {
                    getViewState().setCreditCardSelected(selectedPaymentMethod.getCreditCard());
                }
            }, throwable -> ApplicationLog.e(TAG, "can't load credit cards", throwable));
        }

        //select active payment
        if (selectedPaymentMethod != null) {
            if (selectedPaymentMethod.getPaymentType() == PaymentType.CASH)
                getViewState().setCashSelected();
            else if (selectedPaymentMethod.getPaymentType() == PaymentType.ACCOUNT_TYPE)
                getViewState().setAccountSelected();
        }

        showPayments(availablePayments, creditAvailable);
    }

    public void showPayments(List<PaymentType> availablePayments, boolean creditAvailable) {
        //hide tabs which are not in the list
        getViewState().setAccountPaymentTypeVisible(
                CollectionUtils.isNotEmpty(availablePayments)
                        && availablePayments.contains(PaymentType.ACCOUNT_TYPE));
        getViewState().setCashPaymentTypeVisible(
                CollectionUtils.isNotEmpty(availablePayments)
                        && availablePayments.contains(PaymentType.CASH));
        // The card tab and the add-card button share the credit flag, so both disappear together
        // when credit is not offered.
        getViewState().setCardPaymentTypeVisible(creditAvailable);

        //hide add credit card button if credit is disabled
        getViewState().setAddCardVisible(creditAvailable);
    }

    protected Observable<List<CreditCard>> loadCreditCards() {
        // The card read happens on each subscription, so every caller gets a fresh list, read on
        // io and delivered on the main thread.
        return Observable.fromCallable(() -> creditCardManager.getCreditCards())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void onAddCreditCardClick() {
        getViewState().openNewCreditCardEditor();
    }

    public void onCreditCardCreated() {
        // Reloading with the stored default instead of the new card refreshes the card list and
        // types while keeping the current default selection.
        loadPaymentMethods();
    }

    public void onAccountSelected() {
        BookingBusinessLogic.setDefaultPaymentType(PaymentType.ACCOUNT_TYPE);
        getViewState().setAccountSelected();

        // Account selection is local only; the view is handed whatever default account card the
        // manager returns.
        getViewState().onAccountSelected(creditCardManager.getDefaultAccountCreditCard());
    }

    public void applyInvalidCard(String referenceId) {
        if (StringUtils.isNotBlank(referenceId)) {

            // referenceId must parse as a decimal long. Other non-blank text throws
            // NumberFormatException here, on the calling thread, before any load starts.
            Long preferredCreditCardId = Long.valueOf(referenceId);
            // An id with no stored card yields null, which the filter drops, so the view is told
            // only about a card that exists.
            Observable.fromCallable(() -> creditCardManager.getCreditCard(preferredCreditCardId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(creditCard -> creditCard != null)
                    .subscribe(card -> getViewState().setCreditCardInvalid(card),
                            throwable -> ApplicationLog.e(TAG, "can't load the invalid credit card", throwable));
        }
    }
}
