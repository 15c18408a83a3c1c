/*
 * Holds the card, the current amount and the total price, and validates the amount the user enters
 * before returning it. init must run first: it fills the lateinit fields and pushes the starting
 * field text and balance to the view. onDoneClick parses the text, stores the result, validates
 * it, and then either returns the amount or shows an error. All output goes through viewState.
 */
package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.exception.ValidationException
import com.valmelia.booking.lib.model.LoyaltyCard
import com.valmelia.booking.lib.utils.format.FormatUtilities

import java.text.ParseException

import kotlin.text.isBlank

@InjectViewState class PayByLoyaltyCardPresenter: MvpPresenter<PayByLoyaltyCardView>() {
    lateinit var loyaltyCard: LoyaltyCard
    lateinit var formatUtilities: FormatUtilities
    var amount: Double = 0.0
    var price: Double = 0.0

    fun init(loyaltyCard: LoyaltyCard, amount: Double, totalPrice: Double, formatUtilities: FormatUtilities) {
        this.loyaltyCard = loyaltyCard
        this.amount = amount
        this.price = totalPrice
        this.formatUtilities = formatUtilities
        // Only an exact 0.0 counts as "no amount", which leaves the field empty instead of showing
        // zero.
        if (amount == 0.0) {
            viewState.clearAmount()
        } else {
            viewState.showAmount(formatUtilities.formatCurrencyWithoutSymbol(amount))
        }
        viewState.showBalance(formatUtilities.formatCurrency(loyaltyCard.balance))
    }

    fun onDoNotUseCardClick() {
        viewState.returnResult(0.0)
    }

    /**
     * The parsed value is stored in amount before validation, so a rejected value stays there. A
     * parse failure becomes a ValidationException with the currency-format message.
     */
    fun onDoneClick(text: String) {
        try {
            val currencyFromString: Double = FormatUtilities.getCurrencyFromString(text)
            this.amount = currencyFromString
            validateAmount()
            viewState.returnResult(this.amount)
        } catch (e: ParseException) {
            viewState.showError(ValidationException(FormatUtilities.getString(R.string.error_currency_format)))
        } catch (e: ValidationException) {
            viewState.showError(e)
        }
    }

    /**
     * The first failing check wins. With a balance of 50, a minimum of 10 and a price of 40: 45
     * fails the price check, 5 fails the minimum check, and 60 reports the balance error even
     * though it also exceeds the price.
     */
    private fun validateAmount() {
        if (amount > loyaltyCard.balance) {
            throw ValidationException(FormatUtilities.getString(R.string.balance_lower_than_amount));
        }
        if (amount < loyaltyCard.minimumPayment) {
            throw ValidationException(FormatUtilities.getString(R.string.error_loyalty_card_amount_less_than_minimum));
        }
        if (amount > price) {
            throw ValidationException(FormatUtilities.getString(R.string.amount_more_than_total));
        }
    }

    fun onInfoClick() {
        viewState.openInfoScreen(loyaltyCard)
    }

    /**
     * Text made only of whitespace counts as blank and keeps Done disabled.
     */
    fun textChanged(text: String) {
        viewState.setDoneEnabled(!text.isBlank())
    }

}
