/*
 * Fragment that lists the payment options (account, cash and saved credit cards), marks the
 * current one, and passes taps to its presenter. The presenter decides what is visible and
 * selected through the view methods here. It reports the final choice through onAccountSelected,
 * onCreditCardSelected or onCashSelected, which hand it to the hosting activity. Adding a card
 * opens a separate editor, and a successful result makes the presenter reload the card list.
 */
package com.valmelia.booking.lib.ui.activities.booking.methodofpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.PaymentMethod;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.ui.activities.account.addcreditcard.AddCreditCardActivity;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.view.CreditCardRow;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;

@SuppressWarnings("unused")
public class MethodOfPaymentSelectorFragment extends BaseFragment implements MethodOfPaymentSelectorView {

    /**
     * Request code used to match the card editor's result in onActivityResult.
     */
    private static final int REQUEST_CODE_NEW_CREDIT_CARD = 1;

    private static final String ARG_PAYMENT_METHOD = "arg_payment_method";

    /**
     * Assigned by the presenters binder, not by this class.
     */
    @InjectPresenter
    MethodOfPaymentSelectorPresenter presenter;

    @Inject
    BookingPropertiesProvider bookingPropertiesProvider;

    @Inject
    CreditCardManager creditCardManager;
    private TextView feeInformationView;

    private ViewGroup accountContainer;
    private View accountSelectedFlagView;
    private ViewGroup cashContainer;
    private View cashSelectedFlagView;
    private ViewGroup creditCardsContainer;
    private View addCreditCardView;
    private ViewGroup creditCardsWrapper;

    public static MethodOfPaymentSelectorFragment newInstance(PaymentMethod paymentMethod) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PAYMENT_METHOD, paymentMethod);

        MethodOfPaymentSelectorFragment fragment = new MethodOfPaymentSelectorFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_method_of_payment_selector, container, false);
        // init must run before onViewCreated, because presenter.onViewCreated reads the booking
        // properties provider passed in here.
        presenter.init(creditCardManager, bookingPropertiesProvider);
        injectViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The payment method given to newInstance, which may be null, tells the presenter which
        // option to mark as selected.
        PaymentMethod paymentMethod = getArguments().getParcelable(ARG_PAYMENT_METHOD);
        presenter.onViewCreated(paymentMethod);
    }

    private void injectViews(View view) {
        accountContainer = (ViewGroup) view.findViewById(R.id.account_container);
        accountSelectedFlagView = view.findViewById(R.id.account_selected_flag);

        cashContainer = (ViewGroup) view.findViewById(R.id.cash_container);
        cashSelectedFlagView = view.findViewById(R.id.cash_selected_flag);

        feeInformationView = (TextView) view.findViewById(R.id.fee_information);

        creditCardsWrapper = (ViewGroup) view.findViewById(R.id.credit_cards_wrapper);
        creditCardsContainer = (ViewGroup) view.findViewById(R.id.credit_cards_container);
        addCreditCardView = view.findViewById(R.id.add_credit_card);

        RxView.clicks(accountContainer)
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> presenter.onAccountSelected());

        RxView.clicks(cashContainer)
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> presenter.onCashSelected());

        RxView.clicks(addCreditCardView)
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> presenter.onAddCreditCardClick());
    }

    @Override
    public void showCreditCards(List<CreditCard> creditCards) {
        // Cleared first because the list is rebuilt after a new card is added; without this, the
        // old rows would stay next to the new ones.
        creditCardsContainer.removeAllViews();

        for (CreditCard cc : creditCards) {
            CreditCardRow creditCardRow = new CreditCardRow(getContext())
                    .bind(cc);

            creditCardsContainer.addView(creditCardRow);

            // Swiping is turned off for these rows, so a tap is the only way to use them.
            creditCardRow.getSwipeLayout().setSwipeEnabled(false);

            // Each row captures its own card, so a tap reports that card to the presenter.
            RxView.clicks(creditCardRow.getClickableView())
                    .compose(Transformers.applySingleClick())
                    .subscribe(aVoid -> presenter.onCreditCardSelect(cc));
        }
        // An empty or null list hides the whole card section even after
        // setCardPaymentTypeVisible(true). This runs when the card load finishes, which is after
        // the presenter has already set the section's visibility.
        creditCardsWrapper.setVisibility(CollectionUtils.isNotEmpty(creditCards) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCashSelected() {
        // Only one option is marked at a time: the cash flag shows, CreditCardRow.makeSelected
        // gets null instead of a card, and the account flag hides. INVISIBLE keeps each flag's
        // space, so the rows don't shift.
        cashSelectedFlagView.setVisibility(View.VISIBLE);

        CreditCardRow.makeSelected(creditCardsContainer, null);

        accountSelectedFlagView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setCreditCardSelected(CreditCard creditCard) {
        CreditCardRow.makeSelected(creditCardsContainer, creditCard);

        cashSelectedFlagView.setVisibility(View.INVISIBLE);

        accountSelectedFlagView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setAccountSelected() {
        accountSelectedFlagView.setVisibility(View.VISIBLE);

        cashSelectedFlagView.setVisibility(View.INVISIBLE);

        CreditCardRow.makeSelected(creditCardsContainer, null);
    }

    @Override
    public void setCreditCardInvalid(CreditCard creditCard) {

    }

    /**
     * Requires the fragment to be hosted by MethodOfPaymentSelectorActivity, or the cast fails;
     * the same holds for the two callbacks below.
     */
    @Override
    public void onAccountSelected(CreditCard defaultCard) {
        ((MethodOfPaymentSelectorActivity) getActivity()).onAccountSelected(defaultCard);
    }

    @Override
    public void onCreditCardSelected(CreditCard card) {
        ((MethodOfPaymentSelectorActivity) getActivity()).onCreditCardSelected(card);
    }

    @Override
    public void onCashSelected() {
        ((MethodOfPaymentSelectorActivity) getActivity()).onCashSelected();
    }

    @Override
    public void openNewCreditCardEditor() {
        // Opens the card editor for a result, which comes back in onActivityResult under
        // REQUEST_CODE_NEW_CREDIT_CARD.
        startActivityForResult(AddCreditCardActivity.intent(getActivity(), false, false), REQUEST_CODE_NEW_CREDIT_CARD);
    }

    @Override
    public void setAccountPaymentTypeVisible(boolean visible) {
        accountContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCashPaymentTypeVisible(boolean visible) {
        cashContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCardPaymentTypeVisible(boolean visible) {
        creditCardsWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFeeInformationVisible(boolean visible) {
        feeInformationView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAddCardVisible(boolean visible) {
        addCreditCardView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFeeInformationText(String text) {
        // The text is parsed as HTML, and the link movement method makes any links in it respond
        // to taps.
        feeInformationView.setMovementMethod(LinkMovementMethod.getInstance());
        feeInformationView.setText(Html.fromHtml(text));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_NEW_CREDIT_CARD:
                // Only a confirmed result triggers a reload; if the editor is cancelled, the list
                // stays as it is.
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onCreditCardCreated();
                }
                break;

            default:
                // Any other request code is passed to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
