/*
 * Runs a screen where the user enters a flight number and picks one of the flight's dates from a
 * wheel, then hands the choice back to the calling screen. The flight number and optional date
 * from the launch intent go to the presenter together with the injected web-service client. The
 * Done key and the select button pass the typed text, and the wheel position, back to the
 * presenter. The presenter drives the screen through the view callbacks (progress, labels, date
 * list, direction dialog and errors). onFlightDateSelected ends the flow by setting an OK result
 * and finishing.
 */
package com.valmelia.booking.lib.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.arellomobile.mvp.presenter.InjectPresenter
import com.google.inject.Inject
import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView
import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.exception.BookingException
import com.valmelia.booking.lib.model.Address
import com.valmelia.booking.lib.model.AirportTripType
import com.valmelia.booking.lib.network.WsClient
import com.valmelia.booking.lib.ui.adapters.StyledWheelAdapter
import com.valmelia.booking.lib.ui.base.BaseActivity
import com.valmelia.booking.lib.ui.dialogs.AlertDialogFragment
import com.valmelia.booking.lib.ui.dialogs.DialogOptions
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment
import com.valmelia.booking.lib.ui.view.ButtonItem
import com.valmelia.booking.lib.ui.view.EchoProgressBar
import com.valmelia.booking.lib.ui.view.EchoToolbar
import com.valmelia.booking.lib.ui.view.ObservableWheelVerticalView
import com.valmelia.booking.lib.ui.view.ProgressButton
import com.valmelia.booking.lib.utils.Utilities
import com.valmelia.booking.lib.utils.rx.Transformers

import java.util.Date

class TransferFlightDetailsActivity : BaseActivity(), TransferFlightDetailsView {

	@InjectPresenter lateinit var transferFlightDetailsPresenter: TransferFlightDetailsPresenter
	@Inject lateinit var wsClient: WsClient

	companion object {
		@JvmStatic
		fun intent(context: Context, flightNumber: String, flightDate: Date?): Intent {
			return Intent(context, TransferFlightDetailsActivity::class.java)
					.putExtra(TransferFlightDetailsActivity.EXTRA_FLIGHT_NUMBER, flightNumber)
					.putExtra(TransferFlightDetailsActivity.EXTRA_FLIGHT_DATE, flightDate)
		}

		/**
		 * The keys are private, so callers can only fill these extras through intent().
		 */
		private val EXTRA_FLIGHT_NUMBER = "extra_flight_number"
		private val EXTRA_FLIGHT_DATE = "extra_flight_date"
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.a_transfer_flight_details)

		// This is null when the activity is started without the extra, and it is passed to the
		// presenter unchanged.
		var flightNumber = intent.getStringExtra(EXTRA_FLIGHT_NUMBER)
		val flightDate = intent.getSerializableExtra(EXTRA_FLIGHT_DATE) as Date?

		transferFlightDetailsPresenter.init(wsClient, flightNumber, flightDate)

		setUpToolbar()

		// Only the Done action of the flight-number field submits; other editor actions are
		// filtered out.
		RxTextView.editorActionEvents(findViewById(R.id.edit_flight_num) as EditText)
				.filter { it.actionId() == EditorInfo.IME_ACTION_DONE }
				.compose(Transformers.applySingleClick())
				.subscribe {
					val editFlightNumber = findViewById(R.id.edit_flight_num) as EditText
					transferFlightDetailsPresenter.onFlightNumberEntered(editFlightNumber.text.toString())
				}

		RxView.clicks(findViewById(R.id.button_select) as ProgressButton)
				.compose(Transformers.applySingleClick())
				.subscribe {
					// The wheel's index is sent, not a date, so the presenter has to map it back
					// onto the list it last passed to showDates.
					val currentItem = (findViewById(R.id.time_wheel) as ObservableWheelVerticalView).currentItem
					val editFlightNumber = findViewById(R.id.edit_flight_num) as EditText
					transferFlightDetailsPresenter.onSelectClicked(currentItem, editFlightNumber.text.toString())
				}
	}

	private fun setUpToolbar() {
		val toolbar = findViewById(R.id.echo_toolbar) as EchoToolbar
		setSupportActionBar(toolbar.toolbar)
		supportActionBar?.setDisplayShowHomeEnabled(true)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowTitleEnabled(false)
		(findViewById(R.id.echo_toolbar) as EchoToolbar).setTitle(getString(R.string.flight_details))
	}

	/**
	 * Replacing android.R.id.content lets the dialog cover the whole content area, and the
	 * back-stack entry lets Back remove it and bring the screen back.
	 */
	private fun showSolidDialog(fragment: Fragment) {
		supportFragmentManager.beginTransaction()
				.replace(android.R.id.content, fragment, "dialog_fragment")
				.addToBackStack(fragment.javaClass.name)
				.commit()
	}

	// TransferFlightDetailsView methods
	override fun onFlightDateSelected(flightNumber: String, date: Date, arrivalAirport: Address, type: AirportTripType,
									  counterpartAirport: String) {
		// The caller must read the result with these literal keys. The Address is cast to
		// Parcelable to pick that putExtra overload; the cast throws at runtime if the object is
		// not Parcelable.
		setResult(Activity.RESULT_OK, Intent()
				.putExtra("date", date)
				.putExtra("flight_number", flightNumber)
				.putExtra("airportTripType", type)
				.putExtra("counterpartAirport", counterpartAirport)
				.putExtra("address", arrivalAirport as Parcelable))
		finish()
	}

	override fun setFlightNumber(flightNumber: String) {
		(findViewById(R.id.edit_flight_num) as EditText).setText(flightNumber)
	}

	/**
	 * While dates load, the wheel and airport labels are hidden and select is disabled, so nothing
	 * can be submitted from the old list.
	 */
	override fun showFlightDatesProgress() {
		Utilities.hideKeyboard(this)
		(findViewById(R.id.progress_view) as EchoProgressBar).visibility = View.VISIBLE
		setLandingTimeVisible(false)
		setSelectEnabled(false)
	}

	override fun hideFlightDatesProgress() {
		(findViewById(R.id.progress_view) as EchoProgressBar).visibility = View.GONE
	}

	override fun setLabelText(text: String) {
		(findViewById(R.id.label_departure_airport_title) as TextView).text = text
	}

	override fun setDateLabelText(labelString: String) {
		(findViewById(R.id.label_landing_time) as TextView).text = labelString
	}

	override fun setAddressText(formattedAddress: String) {
		(findViewById(R.id.label_departure_airport) as TextView).text = formattedAddress
	}

	override fun showChooseDirectionDialog(title: String, positiveButton: String, negativeButton: String) {
		// button id 1 selects arrival, 2 selects departure
		val df = FullScreenDialogFragment.newInstance(DialogOptions.create()
				.setMessage(title)
				.addButton(ButtonItem(positiveButton, 1))
				.addButton(ButtonItem(negativeButton, 2)), object : FullScreenDialogFragment.DialogListener {
			// Button ids other than 1 and 2 are ignored.
			override fun onClick(buttonId: Int) {
				when (buttonId) {
					1 -> transferFlightDetailsPresenter.onArrivalClicked()
					2 -> transferFlightDetailsPresenter.onDepartureClicked()
				}
			}
		})
		showSolidDialog(df)
	}

	/**
	 * Showing the dates also reveals the landing-time and airport views that the progress and
	 * error paths hide.
	 */
	override fun showDates(dateStrings: MutableList<String>) {
		setLandingTimeVisible(true)
		val timeWheel = findViewById(R.id.time_wheel) as ObservableWheelVerticalView
		timeWheel.setViewAdapter(StyledWheelAdapter(this, dateStrings.toTypedArray(), R.layout.wheel_item_layout_gravity_center))

		(findViewById(R.id.time_wheel) as ObservableWheelVerticalView).setCyclic(false)
	}

	/**
	 * The position is an index into the list last given to showDates.
	 */
	override fun setSelectedDate(position: Int) {
		(findViewById(R.id.time_wheel) as ObservableWheelVerticalView).setCurrentItem(position)
	}

	/**
	 * Toggles the landing-time label and wheel container together with the airport title and
	 * address, so the four always share one visibility.
	 */
	private fun setLandingTimeVisible(visible: Boolean) {
		(findViewById(R.id.label_landing_time) as TextView).visibility = if (visible) View.VISIBLE else View.GONE
		(findViewById(R.id.layout_landing_time) as FrameLayout).visibility = if (visible) View.VISIBLE else View.GONE

		(findViewById(R.id.label_departure_airport_title) as TextView).visibility = if (visible) View.VISIBLE else View.GONE
		(findViewById(R.id.label_departure_airport) as TextView).visibility = if (visible) View.VISIBLE else View.GONE
	}

	/**
	 * This progress state belongs to the select button and is separate from the progress_view used
	 * while dates load.
	 */
	override fun showProgress() {
		Utilities.hideKeyboard(this)
		(findViewById(R.id.button_select) as ProgressButton).setState(ProgressButton.STATE_PROCESSING)
	}

	override fun hideProgress() {
		(findViewById(R.id.button_select) as ProgressButton).setState(ProgressButton.STATE_NORMAL)
	}

	/**
	 * After an error, the wheel and airport views stay hidden and select stays disabled until
	 * showDates and setSelectEnabled(true) are called again.
	 */
	override fun showError(e: BookingException?) {
		showDialog(AlertDialogFragment.create(e))
		setLandingTimeVisible(false)
		setSelectEnabled(false)
	}

	override fun setSelectEnabled(enabled: Boolean) {
		(findViewById(R.id.button_select) as ProgressButton).isEnabled = enabled
	}
}
