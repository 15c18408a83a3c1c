/*
 * Holds the booking flow for an airport trip and tells the view which screen to open next. The
 * booking arrives through onBookingCreated and the card manager through init. Both are lateinit,
 * so both calls must come before any selection method, or Kotlin throws
 * UninitializedPropertyAccessException. Flight details create the airport stop, fill in its flight
 * data, and open the address picker. The pickup or drop chosen there adds a second stop and opens
 * the booking confirmation.
 */
package com.valmelia.booking.lib.ui.activities

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.model.Address
import com.valmelia.booking.lib.model.AddressPlace
import com.valmelia.booking.lib.model.AirportTripType
import com.valmelia.booking.lib.model.Booking
import com.valmelia.booking.lib.model.BookingDate
import com.valmelia.booking.lib.model.BookingStop
import com.valmelia.booking.lib.model.JobWorkflowType
import com.valmelia.booking.lib.model.Place
import com.valmelia.booking.lib.services.BookingBusinessLogic
import com.valmelia.booking.lib.services.CreditCardManager
import com.valmelia.booking.lib.ui.activities.booking.map.OnBookingCreateListener
import com.valmelia.booking.lib.utils.getStopType
import com.valmelia.booking.lib.utils.format.FormatUtilities
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory
import java.util.Date

@InjectViewState
class AirportHomePresenter : MvpPresenter<AirportHomeView>(), OnBookingCreateListener {

    private lateinit var booking: Booking
    private lateinit var creditCardManager: CreditCardManager

    fun init(creditCardManager: CreditCardManager) {
        this.creditCardManager = creditCardManager
    }

    override fun onBookingCreated(booking: Booking) {
        this.booking = booking
    }

    fun onFlightDetailsSelected(
        date: Date,
        flightNumber: String,
        arrivalAirport: Address,
        counterpartAirport: String,
        airportTripType: AirportTripType
    ) {
        // The stop returned here is filled in below, and its isPickup flag decides what the
        // address picker is told.
        val stop = BookingBusinessLogic.createStop(booking,
                AddressPlace(arrivalAirport), airportTripType.getStopType())
        // The booking-level fields are set inside the same apply block as the stop edits. By the
        // time the view receives the booking, date, trip type, stop data and workflow type are all
        // set.
        booking.apply {
            bookingDate = BookingDate(date)
            tripType = airportTripType
            stop.apply {
                this.flightNumber = flightNumber
                scheduledLandingDate = date
                departureAirport = counterpartAirport
                // Only departures get a note. It holds the flight number and the date, formatted
                // with its time zone by the default format utilities.
                if (airportTripType == AirportTripType.DEPARTURE) {
                    notes = FormatUtilities.getString(R.string.stop_note_template, flightNumber,
                            FormatUtilitiesFactory.getDefaultInstance().formatUtilities
                            .formatDateWithTimeZone(date, true))
                }
            }

            jobWorkflowType = JobWorkflowType.AIRPORT_FLIGHT_NUMBER
        }
        // The picker gets order 1 when the airport stop is a pickup and 2 otherwise, plus that
        // same pickup flag.
        viewState.openAddressPick(booking, if (stop.isPickup) 1 else 2, stop.isPickup)
    }

    fun onDropSelected(place: Place) {
        onStopSelected(place, BookingStop.StopType.DROP)
    }

    fun onPickupSelected(place: Place) {
        onStopSelected(place, BookingStop.StopType.PICKUP)
    }

    private fun onStopSelected(place: Place, stopType: BookingStop.StopType) {
        BookingBusinessLogic.createStop(booking, place, stopType)
        // This passes the booking and the manager stored by init, so it runs after the new stop
        // exists and before confirmation opens.
        BookingBusinessLogic.invalidateBookingMethodOfPayment(booking, creditCardManager)
        viewState.openBookingConfirm(booking)
    }

    fun onInputChanged(flightNumber: String) {
        // A flight number made only of whitespace counts as blank, so it keeps selection disabled.
        viewState.setSelectEnabled(flightNumber.isNotBlank())
    }

}
