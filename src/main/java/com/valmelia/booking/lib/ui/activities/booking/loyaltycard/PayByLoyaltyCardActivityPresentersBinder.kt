/*
 * Tells Moxy which presenter fields PayByLoyaltyCardActivity has and how each is created and
 * assigned. getPresenterFields reports a single field, registered as PresenterType.LOCAL with no
 * tag or presenter id. Its providePresenter creates a new PayByLoyaltyCardPresenter, and bind
 * stores that instance into the activity's payByLoyaltyCardPresenter.
 */
package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

import java.util.ArrayList

/**
 * Presenter binder class for [PayByLoyaltyCardActivity].
 */
class `PayByLoyaltyCardActivity$$PresentersBinder` : PresenterBinder<PayByLoyaltyCardActivity>() {

    /**
     * @see com.arellomobile.mvp.PresenterBinder.getPresenterFields
     */
    override fun getPresenterFields(): List<PresenterField<*, in PayByLoyaltyCardActivity>> {
        // A fresh list is built on each call, holding one descriptor per presenter field.
        val result = ArrayList<PresenterField<*, in PayByLoyaltyCardActivity>>()
        result.add(payByLoyaltyCardPresenterBinder())
        return result
    }


    /**
     * Presenter "payByLoyaltyCardPresenter" binder class for [PayByLoyaltyCardActivity].
     */
    inner class payByLoyaltyCardPresenterBinder : PresenterField<PayByLoyaltyCardPresenter, MvpView>(null, PresenterType.LOCAL, null, PayByLoyaltyCardPresenter::class.java) {

        /**
         * Both arguments are cast without checks, so any other activity or presenter type throws
         * ClassCastException.
         */
        override fun bind(delegated : Any?, presenter : MvpPresenter<*>?) { (delegated as PayByLoyaltyCardActivity).payByLoyaltyCardPresenter = presenter as PayByLoyaltyCardPresenter }

        /**
         * @see com.arellomobile.mvp.presenter.PresenterField.providePresenter
         */
        override fun providePresenter(delegated: Any?): MvpPresenter<*> {
            // Takes no arguments, so the card and amounts arrive only later through init.
            return PayByLoyaltyCardPresenter()
        }
    }

}
