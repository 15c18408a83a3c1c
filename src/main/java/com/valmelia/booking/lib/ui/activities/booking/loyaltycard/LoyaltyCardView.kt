package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import com.arellomobile.mvp.MvpView
import com.valmelia.booking.lib.model.LoyaltyCard

interface LoyaltyCardView : MvpView {
    fun setLoyaltyCardVisible(visible: Boolean)
    fun showLoyaltyCardName(programName: String?)
    fun showLoyaltyCardBalance(balance: String?)
    fun openLoyaltyCardDetails(loyaltyCard: LoyaltyCard)
}
