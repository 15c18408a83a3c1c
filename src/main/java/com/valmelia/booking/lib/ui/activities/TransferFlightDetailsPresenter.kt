/*
 * Looks up a flight's transfer options and lets the user choose a direction and then a date for
 * it. `init` stores the web client and a preferred date, and starts the lookup when a flight
 * number is given. The response fills `trips`. A single trip is selected at once; otherwise the
 * view is asked for a direction, and the arrival or departure click picks the trip. Selecting a
 * trip fills `calendars` and the view's labels, so `onSelectClicked` works only after a trip has
 * been selected. The one pending request is cancelled on a new lookup and on destroy.
 */
package com.valmelia.booking.lib.ui.activities

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.exception.BookingException
import com.valmelia.booking.lib.model.AirportTrip
import com.valmelia.booking.lib.model.AirportTripType
import com.valmelia.booking.lib.network.WsClient
import com.valmelia.booking.lib.ui.activities.booking.time.flightdetails.responseStringToCalendar
import com.valmelia.booking.lib.utils.unsubscribeIfNot
import com.valmelia.booking.lib.utils.format.FormatUtilities
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory
import org.apache.commons.lang3.StringUtils
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

@InjectViewState
class TransferFlightDetailsPresenter : MvpPresenter<TransferFlightDetailsView>() {

    private lateinit var airportTrip: AirportTrip
    private lateinit var wsClient: WsClient
    private val formatUtilities: FormatUtilities = FormatUtilitiesFactory.getDefaultInstance().formatUtilities
    private var subscription: Subscription? = null
    private lateinit var trips: List<AirportTrip>
    private lateinit var calendars: List<Calendar>
    /**
     * Used only to preselect a date, by exact equality with each trip date's `Date`, so it must
     * match to the millisecond.
     */
    private var date: Date? = null

    fun init(wsClient: WsClient, flightNumber: String, date: Date?) {
        this.wsClient = wsClient
        this.date = date
        viewState.setFlightNumber(flightNumber)
        // An empty number is still shown in the view, but no lookup starts.
        if (StringUtils.isNotEmpty(flightNumber)) {
            onFlightNumberEntered(flightNumber)
        }
    }

    fun onFlightNumberEntered(flightNumber: String) {
        // Cancelling the earlier request keeps a late response from overwriting `trips` and the
        // view with another flight's data.
        subscription.unsubscribeIfNot()
        subscription = wsClient.flightDetails(flightNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { viewState.showFlightDatesProgress() }
                .doOnEach { viewState.hideFlightDatesProgress() }
                .subscribe({ response ->
                    trips = response.trips
                    if (trips.size == 1) {//no directions, just select first
                        airportTrip = trips[0]
                        onAirportTripSelected()
                    } else {
                        val title = FormatUtilities.getString(R.string.select_transfer_for, flightNumber)
                        val labelFrom = FormatUtilities.getString(R.string.from_airport)
                        val labelTo = FormatUtilities.getString(R.string.to_airport)
                        viewState.showChooseDirectionDialog(title, labelFrom, labelTo)
                    }
                }, { error -> viewState.showError(BookingException(error)) })
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription.unsubscribeIfNot()
    }

    private fun onAirportTripSelected() {
        // The same order carries through to `formattedDates`, so a position in the shown list is
        // also an index into `calendars`.
        calendars = airportTrip.dates
                .map { it.date }
                .map { responseStringToCalendar(it) }

        val formattedDates = calendars
                .map { formatUtilities.formatDateWithTimeZone(it.time, false, true) }

        viewState.showDates(formattedDates.toMutableList())

        val labelText = FormatUtilities.getString(if (airportTrip.type == AirportTripType.ARRIVAL) R.string.transfer_from else R.string.transfer_to)

        viewState.setLabelText(labelText)

        val dateText = FormatUtilities.getString(if (airportTrip.type == AirportTripType.ARRIVAL) R.string.scheduled_date_and_time else R.string.select_the_date_of_your_flight)

        viewState.setDateLabelText(dateText)

        val addressText = airportTrip.meetingPlace.formattedAddress

        viewState.setAddressText(addressText)

        viewState.setSelectEnabled(true)

        // Stays -1 when `date` is null or no trip date equals it exactly.
        var preselectIndex = -1
        for ((index, calendar) in calendars.withIndex()) {
            if (calendar.time == this.date) {
                preselectIndex = index
                break
            }
        }

        viewState.setSelectedDate(preselectIndex)
    }

    fun onArrivalClicked() {
        // Does nothing if no trip has this type.
        airportTrip = trips.firstOrNull { it.type == AirportTripType.ARRIVAL } ?: return
        onAirportTripSelected()
    }

    fun onDepartureClicked() {
        // Mirrors the arrival case: with no departure trip the method returns early, and the
        // previously selected trip and dates stay in place.
        airportTrip = trips.firstOrNull { it.type == AirportTripType.DEPARTURE } ?: return
        onAirportTripSelected()
    }

    fun onSelectClicked(position: Int, flightNumber: String) {
        // `position` must be a valid index into the list last passed to `showDates`.
        val selectedDate = calendars[position]
        viewState.onFlightDateSelected(flightNumber, selectedDate.time, airportTrip.meetingPlace, airportTrip.type, airportTrip.counterpartAirport)
    }
}
