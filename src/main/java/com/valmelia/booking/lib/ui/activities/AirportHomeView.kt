/*
 * Screen contract that opens address picking for a stop, opens booking confirmation and enables or
 * disables selection.
 */
package com.valmelia.booking.lib.ui.activities

import com.arellomobile.mvp.MvpView
import com.valmelia.booking.lib.model.Booking

interface AirportHomeView : MvpView {
    fun openAddressPick(booking: Booking, stopOrder: Int, pickupPicked: Boolean)
    fun openBookingConfirm(booking: Booking)
    fun setSelectEnabled(enabled: Boolean)
}
