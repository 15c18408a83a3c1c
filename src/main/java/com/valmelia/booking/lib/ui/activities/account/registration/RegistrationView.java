/*
 * Declares the registration screen's view calls beyond those inherited from
 * RegistrationSectionView, with strategy annotations that RegistrationView$$State mirrors in its
 * command constructors. Methods without an annotation get AddToEndStrategy there, the page moves
 * run once, and openAccountActivationScreen uses the project's ExecuteAndClearStateStrategy.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.mvpbase.ExecuteAndClearStateStrategy;

public interface RegistrationView extends RegistrationSectionView {
    @StateStrategyType(OneExecutionStateStrategy.class)
    void nextPage();

    void openPickupScreen();

    void hideError();

    void setLeftButtonVisible(boolean visible);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void previousPage();

    void hideBackArrow();

    void openSuggestCreditCardScreen();

    void readDefaultEmail();

    void readDefaultPhone();

    @StateStrategyType(ExecuteAndClearStateStrategy.class)
    void openAccountActivationScreen(String email);

    void registerSmsReceiver();

    void showModalError(BookingException exception, String title);
}
