/*
 * Lets the user enter how much of a loyalty card's balance to spend, then hands that amount back
 * to the activity that launched it. Callers start it with the intent built by intent() and read
 * the result as a Double under EXTRA_LOYALTY_CARD_AMOUNT. onCreate routes editor, text and click
 * events to the presenter, then passes it the card, amount and price taken from the intent. The
 * presenter answers through the PayByLoyaltyCardView methods to fill the field and balance, toggle
 * Done, show a warning or finish with a result.
 */
package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.arellomobile.mvp.presenter.InjectPresenter
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.exception.BookingException
import com.valmelia.booking.lib.exception.ExceptionRenderer
import com.valmelia.booking.lib.model.LoyaltyCard
import com.valmelia.booking.lib.ui.base.BaseActivity
import com.valmelia.booking.lib.ui.view.EchoToolbar
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory
import com.valmelia.booking.lib.utils.rx.Transformers
import com.valmelia.booking.lib.utils.ui.placeCursorAtEnd
import com.valmelia.booking.lib.utils.ui.setUpToolbar
import com.valmelia.booking.lib.utils.ui.setVisible

class PayByLoyaltyCardActivity : BaseActivity(), PayByLoyaltyCardView {
    companion object {
        private val EXTRA_LOYALTY_CARD = "extra_loyalty_card"
        private val EXTRA_AMOUNT = "extra_amount"
        private val EXTRA_PRICE = "extra_price"
        /**
         * Public result key: returnResult stores the chosen amount here with RESULT_OK, and "do
         * not use card" stores 0.0.
         */
        @JvmField val EXTRA_LOYALTY_CARD_AMOUNT = "extra_loyalty_card_amount"

        /**
         * The cast picks the Parcelable overload of putExtra. An amount of 0.0 leaves the field
         * empty on open, and totalPrice becomes the upper limit that the presenter checks.
         */
        @JvmStatic fun intent(context: Context, loyaltyCard: LoyaltyCard, amount: Double, totalPrice: Double): Intent {
            return Intent(context, PayByLoyaltyCardActivity::class.java)
                .putExtra(EXTRA_LOYALTY_CARD, loyaltyCard as Parcelable)
                .putExtra(EXTRA_AMOUNT, amount)
                .putExtra(EXTRA_PRICE, totalPrice)
        }
    }

    /**
     * Assigned through the binder's bind method; reading it before that assignment throws.
     */
    @InjectPresenter
    lateinit var payByLoyaltyCardPresenter: PayByLoyaltyCardPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_by_loyalty_card)
        val toolbar = findViewById(R.id.echoToolbar) as EchoToolbar
        setUpToolbar(toolbar, R.string.pay_by_loyalty_card)
        // The filter passes only IME_ACTION_DONE, so the keyboard's Done key takes the same path
        // as the Done button and reads the field's current text.
        RxTextView.editorActionEvents(findViewById(R.id.editLoyaltyCardAmount) as EditText, { event -> event != null && event.actionId() == EditorInfo.IME_ACTION_DONE })
            .subscribe {
                payByLoyaltyCardPresenter.onDoneClick((findViewById(R.id.editLoyaltyCardAmount) as EditText).text.toString())
            }
        // RxBinding's textChanges emits the current text on subscribe, so the Done button's
        // enabled state is set at once and then follows every edit.
        RxTextView.textChanges(findViewById(R.id.editLoyaltyCardAmount) as EditText)
            .subscribe {
                payByLoyaltyCardPresenter.textChanged((findViewById(R.id.editLoyaltyCardAmount) as EditText).text.toString())
            }

        // Each click stream passes through Transformers.applySingleClick before reaching the
        // presenter.
        RxView.clicks(findViewById(R.id.buttonDoNotUseCard))
            .compose(Transformers.applySingleClick())
            .subscribe {
                payByLoyaltyCardPresenter.onDoNotUseCardClick()
            }
        RxView.clicks(findViewById(R.id.buttonDone))
            .compose(Transformers.applySingleClick())
            .subscribe {
                payByLoyaltyCardPresenter.onDoneClick((findViewById(R.id.editLoyaltyCardAmount) as EditText).text.toString())
            }
        RxView.clicks(findViewById(R.id.iconInfo))
            .compose(Transformers.applySingleClick())
            .subscribe {
                payByLoyaltyCardPresenter.onInfoClick()
            }

        // Runs after the subscriptions so that text set by the presenter also updates the Done
        // button. A missing card extra fails the cast, and a missing price defaults to 0.0, which
        // makes any positive amount fail the presenter's price check.
        payByLoyaltyCardPresenter.init(
            intent.getParcelableExtra<Parcelable>(EXTRA_LOYALTY_CARD) as LoyaltyCard,
            intent.getDoubleExtra(EXTRA_AMOUNT, 0.0),
            intent.getDoubleExtra(EXTRA_PRICE, 0.0),
            FormatUtilitiesFactory.getDefaultInstance().formatUtilities)
    }

    /**
     * The cursor is moved to the end so further typing appends to the prefilled value.
     */
    override fun showAmount(formatCurrency: String) {
        (findViewById(R.id.editLoyaltyCardAmount) as EditText).setText(formatCurrency)
        (findViewById(R.id.editLoyaltyCardAmount) as EditText).placeCursorAtEnd()
    }

    /**
     * Clearing the text also fires textChanges with empty text, which disables Done.
     */
    override fun clearAmount() {
        (findViewById(R.id.editLoyaltyCardAmount) as EditText).setText(null)
        (findViewById(R.id.editLoyaltyCardAmount) as EditText).placeCursorAtEnd()
    }

    override fun showBalance(formatCurrency: String) {
        (findViewById(R.id.textBalance) as TextView).text = formatCurrency
    }

    override fun openInfoScreen(loyaltyCard: LoyaltyCard) {
        startActivity(LoyaltyCardInfoActivity.intent(this, loyaltyCard))
    }

    /**
     * Finishes immediately, and the caller receives the amount with RESULT_OK; 0.0 means the card
     * is not used.
     */
    override fun returnResult(amount: Double) {
        setResult(RESULT_OK, Intent().putExtra(EXTRA_LOYALTY_CARD_AMOUNT, amount))
        finish()
    }

    override fun setDoneEnabled(enabled: Boolean) {
        (findViewById(R.id.buttonDone) as Button).isEnabled = enabled
    }

    /**
     * The warning container is made visible here and nothing in this class hides it again, so it
     * stays up after the user corrects the amount.
     */
    override fun showError(bookingException: BookingException) {
        (findViewById(R.id.information) as TextView).setText(ExceptionRenderer().getUiMessage(bookingException))
        findViewById<View>(R.id.containerWarning).setVisible(true)
    }
}
