/*
 * Loads the stored loyalty card and drives LoyaltyCardView. init must supply the database helper
 * and formatter before loadCard runs. loadCard queries on the io scheduler and then pushes
 * visibility, name and formatted balance to the view state on the main thread. A later click opens
 * details for the card kept from that load.
 */
package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import com.valmelia.booking.lib.log.ApplicationLog
import com.valmelia.booking.lib.model.LoyaltyCard
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper
import com.valmelia.booking.lib.utils.format.FormatUtilities

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@InjectViewState
class LoyaltyCardPresenter : MvpPresenter<LoyaltyCardView>() {

    private lateinit var bookingDataBaseHelper: BookingDataBaseHelper
    private lateinit var formatUtilities: FormatUtilities

    /**
     * Set only when loadCard receives a non-null card; onLoyaltyCardClick reads it, so it must not
     * run before such a load or the lateinit access throws.
     */
    private lateinit var loyaltyCard: LoyaltyCard

    fun init(bookingDataBaseHelper: BookingDataBaseHelper, formatUtilities: FormatUtilities) {
        this.bookingDataBaseHelper = bookingDataBaseHelper
        this.formatUtilities = formatUtilities
    }

    fun loadCard() {
        bookingDataBaseHelper.loadLoyaltyCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ card: LoyaltyCard? ->
                    viewState.setLoyaltyCardVisible(card != null)
                    // A null card only hides the card section; loyaltyCard, name and balance keep
                    // whatever they held before.
                    card?.let {
                        loyaltyCard = it
                        viewState.showLoyaltyCardName(it.programName)
                        viewState.showLoyaltyCardBalance(formatUtilities.formatCurrency(it.balance))
                    }
                },
                { e ->
                    ApplicationLog.e("LoyaltyCardPresenter", "couldn't load loyalty card", e)
                })
    }

    fun onLoyaltyCardClick() {
        viewState.openLoyaltyCardDetails(loyaltyCard)
    }
}
