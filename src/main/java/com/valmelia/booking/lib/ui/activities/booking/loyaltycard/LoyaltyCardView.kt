/*
 * View for the loyalty card row: it shows or hides the row, shows the program name and balance,
 * and opens the card details.
 */
package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import com.valmelia.booking.lib.model.LoyaltyCard

interface LoyaltyCardView : MvpView {
    fun setLoyaltyCardVisible(visible: Boolean)
    /**
     * Name and balance are nullable, so callers may pass null when there is nothing to show.
     */
    fun showLoyaltyCardName(programName: String?)
    fun showLoyaltyCardBalance(balance: String?)
    /**
     * Not stored in the view state, so a reattached view does not reopen the details.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openLoyaltyCardDetails(loyaltyCard: LoyaltyCard)
}
