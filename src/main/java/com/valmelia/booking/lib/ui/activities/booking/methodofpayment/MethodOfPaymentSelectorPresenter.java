/*
 * Presenter for the payment method screen. It works out which payment types can be offered, loads
 * saved cards, marks the current selection and reports the user's final choice to the view. init
 * must supply the card manager and properties provider before onViewCreated or any selection
 * handler runs, because both are used without null checks. Cards load on an IO thread and arrive
 * on the main thread, so card rows and a card selection appear after the synchronous cash, account
 * and visibility updates.
 */
package com.valmelia.booking.lib.ui.activities.booking.methodofpayment;

import android.support.annotation.Nullable;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.PaymentMethod;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class MethodOfPaymentSelectorPresenter extends MvpPresenter<MethodOfPaymentSelectorView> {
    private static final String TAG = MethodOfPaymentSelectorPresenter.class.getSimpleName();

    private CreditCardManager creditCardManager;
    private BookingPropertiesProvider bookingPropertiesProvider;

    public void init(CreditCardManager creditCardManager,
                     BookingPropertiesProvider bookingPropertiesProvider) {
        this.creditCardManager = creditCardManager;
        this.bookingPropertiesProvider = bookingPropertiesProvider;
    }

    public void onViewCreated(@Nullable PaymentMethod paymentMethod) {
        List<PaymentType> paymentTypes = BookingBusinessLogic.getAvailablePayments();
        // CollectionUtils.isNotEmpty is false for null too, so a null or empty list means no card
        // option and no card load.
        boolean isCardAvailable = CollectionUtils.isNotEmpty(paymentTypes) && paymentTypes.contains(PaymentType.CREDIT);

        if (isCardAvailable) {
            loadCreditCards().subscribe(creditCards -> {
                getViewState().showCreditCards(creditCards);

                // A preselected card is marked inside the callback because its row exists only
                // after showCreditCards has built the list.
                if (paymentMethod != null && paymentMethod.getPaymentType() == PaymentType.CREDIT) {
                    getViewState().setCreditCardSelected(paymentMethod.getCreditCard());
                }
            }, throwable -> ApplicationLog.e(TAG, "can't load credit cards", throwable));
        }

        // Cash and account selections are marked right away, since they need no loaded data.
        if (paymentMethod != null) {
            if (paymentMethod.getPaymentType() == PaymentType.CASH) {
                getViewState().setCashSelected();

            } else if (paymentMethod.getPaymentType() == PaymentType.ACCOUNT_TYPE) {
                getViewState().setAccountSelected();
            }
        }

        showPayments(paymentTypes, isCardAvailable);

        // Fee text shows only when the provider enables the warning and the string resource is
        // non-empty; in every other case the view is told to hide it.
        if (bookingPropertiesProvider.isAdditionalChargeWarningShown()) {
            String information = FormatUtilities.getString(R.string.method_of_payment_fee_information);

            if (StringUtils.isNotEmpty(information)) {
                getViewState().setFeeInformationText(information);
                getViewState().setFeeInformationVisible(true);

            } else {
                getViewState().setFeeInformationVisible(false);
            }
        } else {
            getViewState().setFeeInformationVisible(false);
        }
    }

    /**
     * Example: types [CASH, CREDIT] with isCardAvailable true show cash, the card section and
     * add-card, and hide account.
     */
    public void showPayments(List<PaymentType> paymentTypes, boolean isCardAvailable) {
        getViewState().setAccountPaymentTypeVisible(CollectionUtils.isNotEmpty(paymentTypes) && paymentTypes.contains(PaymentType.ACCOUNT_TYPE));
        getViewState().setCashPaymentTypeVisible(CollectionUtils.isNotEmpty(paymentTypes) && paymentTypes.contains(PaymentType.CASH));
        getViewState().setCardPaymentTypeVisible(isCardAvailable);

        getViewState().setAddCardVisible(isCardAvailable);
    }

    /**
     * Each subscription calls getCreditCards once on an IO thread; an error goes to the
     * subscriber's error handler, which here only logs it.
     */
    protected Observable<List<CreditCard>> loadCreditCards() {
        return Observable
                .fromCallable(() -> creditCardManager.getCreditCards())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Marks the card first and then reports the choice, which ends the screen through the
     * activity.
     */
    public void onCreditCardSelect(CreditCard creditCard) {
        getViewState().setCreditCardSelected(creditCard);
        getViewState().onCreditCardSelected(creditCard);
    }

    public void onCashSelected() {
        getViewState().setCashSelected();
        getViewState().onCashSelected();
    }

    public void onAddCreditCardClick() {
        getViewState().openNewCreditCardEditor();

        // The analytics event records that the add-card screen was opened from the booking screen.
        ApplicationLog.logEvent("openAddNewCardScreen", new BundleBuilder()
                .put("parent", "bookingScreen")
                .build());
    }

    public void onCreditCardCreated() {
        // Only the list is refreshed; no selection is reapplied after the reload, and the new card
        // is not chosen for the user.
        loadCreditCards()
                .subscribe(creditCards -> getViewState().showCreditCards(creditCards),
                        throwable -> ApplicationLog.e(TAG, "can't reload credit cards", throwable));
    }

    public void onAccountSelected() {
        getViewState().setAccountSelected();
        // The default account card is fetched from the manager synchronously, on the thread that
        // handled the tap.
        getViewState().onAccountSelected(creditCardManager.getDefaultAccountCreditCard());
    }
}
