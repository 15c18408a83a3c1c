/*
 * Tells the MVP library which presenter field the activity has and how to fill it. The library
 * reads the list from getPresenterFields, creates the presenter with providePresenter and stores
 * it through bind. This must happen before onCreate reads the lateinit field.
 */
package com.valmelia.booking.lib.ui.activities

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

class `TransferFlightDetailsActivity$$PresentersBinder` : PresenterBinder<TransferFlightDetailsActivity>() {

    override fun getPresenterFields(): List<PresenterField<*, in TransferFlightDetailsActivity>> {
        val result = ArrayList<PresenterField<*, in TransferFlightDetailsActivity>>()
        result.add(transferFlightDetailsPresenterBinder())
        return result
    }

    /**
     * PresenterType.LOCAL and the presenter class describe the single field that the library
     * manages.
     */
    inner class transferFlightDetailsPresenterBinder : PresenterField<TransferFlightDetailsPresenter, MvpView>(
            null, PresenterType.LOCAL, null, TransferFlightDetailsPresenter::class.java) {
        /**
         * The delegate is cast to the activity, so binding to any other object type throws
         * ClassCastException.
         */
        override fun bind(delegated: Any, presenter: MvpPresenter<*>) {
            (delegated as TransferFlightDetailsActivity).transferFlightDetailsPresenter = presenter as TransferFlightDetailsPresenter
        }

        override fun providePresenter(delegated: Any): MvpPresenter<*> {
            // A new presenter with no arguments is created here; its dependencies arrive later
            // through init in onCreate.
            return TransferFlightDetailsPresenter()
        }
    }
}
