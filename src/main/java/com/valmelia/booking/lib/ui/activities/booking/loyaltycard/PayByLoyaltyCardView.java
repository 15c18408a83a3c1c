package com.valmelia.booking.lib.ui.activities.booking.loyaltycard;

import com.arellomobile.mvp.MvpView;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.LoyaltyCard;

/**
 * Java, so that the Kotlin view state (nullable arguments) and the activity (non-null arguments)
 * can both implement it.
 */
public interface PayByLoyaltyCardView extends MvpView {

    void showAmount(String formatCurrency);

    void showBalance(String formatCurrency);

    void returnResult(double amount);

    void showError(BookingException bookingException);

    void openInfoScreen(LoyaltyCard loyaltyCard);

    void clearAmount();

    void setDoneEnabled(boolean enabled);
}
