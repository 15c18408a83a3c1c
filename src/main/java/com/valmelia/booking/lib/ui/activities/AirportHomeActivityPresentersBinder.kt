/*
 * Connects the two presenter fields of AirportHomeActivity to their instances. getPresenterFields
 * returns one PresenterField per presenter. Each field creates a fresh presenter in
 * providePresenter and writes it into the matching lateinit property in bind. Both are declared
 * with PresenterType.LOCAL and a null tag.
 */
package com.valmelia.booking.lib.ui.activities

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType
import com.valmelia.booking.lib.ui.activities.booking.map.BookingPresenter

class `AirportHomeActivity$$PresentersBinder` : PresenterBinder<AirportHomeActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<*, in AirportHomeActivity>> {
        // The list order puts airportHomePresenter before bookingPresenter.
        val presenters = ArrayList<PresenterField<*, in AirportHomeActivity>>()
        presenters.add(airportHomePresenterBinder())
        presenters.add(bookingPresenterBinder())
        return presenters
    }

    inner class bookingPresenterBinder : PresenterField<BookingPresenter, MvpView>(
            null,
            PresenterType.LOCAL,
            null,
            BookingPresenter::class.java) {
        /**
         * The casts throw ClassCastException if the target is not an AirportHomeActivity or the
         * presenter is of the wrong type.
         */
        override fun bind(target: Any, presenter: MvpPresenter<*>?) {
            (target as AirportHomeActivity).bookingPresenter = presenter as BookingPresenter
        }

        /**
         * This takes no arguments, so the presenter's dependencies arrive later through init in
         * the activity's onCreate.
         */
        override fun providePresenter(delegateTarget: Any): MvpPresenter<*> {
            return BookingPresenter()
        }
    }

    inner class airportHomePresenterBinder : PresenterField<AirportHomePresenter, MvpView>(
            null,
            PresenterType.LOCAL,
            null,
            AirportHomePresenter::class.java) {
        override fun bind(target: Any, presenter: MvpPresenter<*>?) {
            (target as AirportHomeActivity).airportHomePresenter = presenter as AirportHomePresenter
        }

        override fun providePresenter(delegateTarget: Any): MvpPresenter<*> {
            return AirportHomePresenter()
        }
    }

}
