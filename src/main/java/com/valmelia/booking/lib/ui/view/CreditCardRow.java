/*
 * Shows one saved credit card as a swipeable list row. A row is inflated from v_credit_card and
 * filled by bind. The static makeSelected and makeInvalid helpers then walk a container of rows
 * and compare each row's bound card with the given one. Swipes reported by the SwipeLayout go to
 * every registered OnSwipeListener, and the getters expose the inner views so callers can attach
 * click and delete handling.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;
import com.valmelia.booking.lib.utils.rx.RxSwipeLayout;

import java.util.ArrayList;
import java.util.List;

import ru.rambler.libs.swipe_layout.SwipeLayout;

public class CreditCardRow extends LinearLayout {

    /**
     * Card from the last bind call; the static helpers compare against it, so a row must be bound
     * before they run.
     */
    private CreditCard creditCard;

    private ImageView selectedFlagView;
    private ViewGroup clickableView;
    private View deleteButton;
    private TextView creditCardNumberView;
    private TextView creditCardDateView;
    private ImageView creditCardTypeView;
    private SwipeLayout swipeLayout;
    /**
     * The list is read when a swipe happens, so listeners added after construction still receive
     * later swipes.
     */
    private List<OnSwipeListener> onSwipeListeners = new ArrayList<>();

    public interface OnSwipeListener {
        void onSwiped();
    }

    /**
     * Every child of listView must be a CreditCardRow or the cast fails. Passing null clears the
     * flag on all rows; otherwise only rows whose card matches show it.
     */
    public static void makeSelected(ViewGroup listView, @Nullable CreditCard creditCard) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            CreditCardRow row = (CreditCardRow) listView.getChildAt(i);
            row.setCardSelected(creditCard != null && CreditCard.isSameCreditCards(row.creditCard, creditCard));
        }
    }

    /**
     * Same walk as makeSelected: matching rows get reddish text, all other rows go back to
     * textPrimary, and null resets every row.
     */
    public static void makeInvalid(ViewGroup listView, @Nullable CreditCard creditCard) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            CreditCardRow row = (CreditCardRow) listView.getChildAt(i);
            row.setCardInvalid(creditCard != null && CreditCard.isSameCreditCards(row.creditCard, creditCard));
        }
    }

    public CreditCardRow(Context context) {
        super(context);
        inflate(context, R.layout.v_credit_card, this);
        injectViews();
    }

    private void injectViews() {
        selectedFlagView = (ImageView) findViewById(R.id.selected_flag);
        deleteButton = findViewById(R.id.delete_button);
        creditCardNumberView = (TextView) findViewById(R.id.credit_card_number);
        creditCardDateView = (TextView) findViewById(R.id.credit_card_date);
        creditCardTypeView = (ImageView) findViewById(R.id.credit_card_type);
        clickableView = (ViewGroup) findViewById(R.id.clickable_view);
        swipeLayout = (SwipeLayout) findViewById(R.id.swipe_layout);
        // Subscribed once during construction; each swipe calls the listeners in the order they
        // were added.
        RxSwipeLayout.swipes(swipeLayout).subscribe(view -> {
            for (OnSwipeListener listener : onSwipeListeners) {
                listener.onSwiped();
            }
        });
    }

    public void addOnSwipeListener(OnSwipeListener onSwipeListener) {
        onSwipeListeners.add(onSwipeListener);
    }

    /**
     * Returns this so creating and binding can be chained; the card must be non-null because its
     * fields are read directly.
     */
    public CreditCardRow bind(CreditCard creditCard) {
        this.creditCard = creditCard;
        FormatUtilities formatter = FormatUtilitiesFactory.getDefaultInstance().getFormatUtilities();
        creditCardNumberView.setText(formatter.formatCCNumber(creditCard));
        creditCardDateView.setText(formatter.formatCCExpirationDate(creditCard.getExpirationDate()));
        creditCardTypeView.setImageResource(formatter.getCreditCardIcon(creditCard.getType()));
        return this;
    }

    private void setCardSelected(boolean selected) {
        // INVISIBLE rather than GONE keeps the flag's space, so row content does not shift when
        // the selection changes.
        selectedFlagView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    private void setCardInvalid(boolean invalid){
        creditCardNumberView.setTextColor(getResources().getColor(invalid ? R.color.reddish : R.color.textPrimary));
        creditCardDateView.setTextColor(getResources().getColor(invalid ? R.color.reddish : R.color.textPrimary));
    }

    public View getClickableView() {
        return clickableView;
    }

    public View getDeleteButton() {
        return deleteButton;
    }

    public SwipeLayout getSwipeLayout() {
        return swipeLayout;
    }
}
