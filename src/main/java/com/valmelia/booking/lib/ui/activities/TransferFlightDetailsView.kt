/*
 * Declares the calls that can be made on the flight details screen.
 * TransferFlightDetailsView$$State implements each of them as a queued command, along with the
 * progress and error calls inherited from ProgressMvpView.
 */
package com.valmelia.booking.lib.ui.activities

import com.valmelia.booking.lib.model.Address
import com.valmelia.booking.lib.model.AirportTripType
import com.valmelia.booking.lib.mvpbase.ProgressMvpView
import java.util.Date

interface TransferFlightDetailsView : ProgressMvpView {
    /**
     * The state class stores this same list in its command and replays it later.
     */
    fun showDates(dateStrings: MutableList<String>)
    fun showChooseDirectionDialog(title: String, positiveButton: String, negativeButton: String)
    fun setLabelText(text: String)
    fun setAddressText(formattedAddress: String)
    fun showFlightDatesProgress()
    fun hideFlightDatesProgress()
    fun setSelectEnabled(enabled: Boolean)
    fun setFlightNumber(flightNumber: String)
    fun onFlightDateSelected(flightNumber: String, date: Date, arrivalAirport: Address, type: AirportTripType, counterpartAirport: String)
    fun setSelectedDate(position: Int)

    fun setDateLabelText(labelString: String)
}
