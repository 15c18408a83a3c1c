/*
 * Shows the details of one loyalty card passed in as a Parcelable extra: intent() packs the card,
 * and onCreate unpacks it and writes its number, formatted balance, program name and description
 * into the layout's text views.
 */
package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.widget.TextView

import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.model.LoyaltyCard
import com.valmelia.booking.lib.ui.base.BaseActivity
import com.valmelia.booking.lib.ui.view.EchoToolbar
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory
import com.valmelia.booking.lib.utils.ui.setUpToolbar

class LoyaltyCardInfoActivity : BaseActivity() {

    companion object {
        private const val EXTRA_LOYALTY_CARD = "loyalty_card"
        /**
         * The cast selects the putExtra overload taking a Parcelable, which matches the
         * getParcelableExtra read in onCreate.
         */
        @JvmStatic
        fun intent(context: Context, loyaltyCard: LoyaltyCard): Intent = Intent(context, LoyaltyCardInfoActivity::class.java)
                .putExtra(EXTRA_LOYALTY_CARD, loyaltyCard as Parcelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_loyalty_card_info)
        val toolbar = findViewById<EchoToolbar>(R.id.echoToolbar)
        setUpToolbar(toolbar, R.string.loyalty_card_screen_title)
        val card = intent.getParcelableExtra<LoyaltyCard>(EXTRA_LOYALTY_CARD)
        val textNumber = findViewById<TextView>(R.id.textNumber)
        // The number is passed as a format argument to the loyalty_card_number string resource
        // rather than shown on its own.
        textNumber.text = getString(R.string.loyalty_card_number, card.number)
        val textBalance = findViewById<TextView>(R.id.textBalance)
        // The balance goes through the default currency formatter, the same formatCurrency call
        // the presenter uses for the card summary.
        textBalance.text = FormatUtilitiesFactory.getDefaultInstance().formatUtilities.formatCurrency(card.balance)
        val textProgramName = findViewById<TextView>(R.id.textProgramName)
        textProgramName.text = card.programName
        val textProgramDescription = findViewById<TextView>(R.id.textProgramDescription)
        textProgramDescription.text = card.programDescription
    }

}
