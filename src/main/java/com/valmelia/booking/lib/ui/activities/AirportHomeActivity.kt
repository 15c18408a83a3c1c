/*
 * Runs the airport home screen, where the user types a flight number and then picks addresses on
 * the way to a booking. The search button opens the flight details screen. Each screen launched
 * for a result returns through onActivityResult, which hands the data to AirportHomePresenter.
 * That presenter then calls back into this view through openAddressPick, openBookingConfirm and
 * setSelectEnabled. BookingPresenter is attached to AirportHomePresenter and initialised in
 * onCreate before any of these callbacks can run. Both presenters share the booking flow from then
 * on.
 */
package com.valmelia.booking.lib.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintSet
import android.support.transition.ChangeBounds
import android.support.transition.TransitionManager
import android.support.v4.app.TaskStackBuilder
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator

import com.arellomobile.mvp.presenter.InjectPresenter
import com.jakewharton.rxbinding.widget.RxTextView
import com.valmelia.booking.lib.NavigationManager
import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.decorators.booking.DataConsistencePolicy
import com.valmelia.booking.lib.model.Address
import com.valmelia.booking.lib.model.AirportTripType
import com.valmelia.booking.lib.model.Booking
import com.valmelia.booking.lib.model.Place
import com.valmelia.booking.lib.network.WsClient
import com.valmelia.booking.lib.services.CreditCardManager
import com.valmelia.booking.lib.services.LoginManager
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper
import com.valmelia.booking.lib.ui.activities.booking.address.AddressActivity
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity
import com.valmelia.booking.lib.ui.activities.booking.map.BookingPresenter
import com.valmelia.booking.lib.ui.activities.bookinglist.BookingListActivity
import com.valmelia.booking.lib.ui.activities.drawerbase.DrawerActivity
import com.valmelia.booking.lib.utils.KeyboardResizeWorkaround
import com.valmelia.booking.lib.utils.annotations.BReceiver

import java.util.Date

import javax.inject.Inject

import kotlinx.android.synthetic.main.a_home_airport_start.*

@BReceiver("com.magenta.booking.android.extra.services_updated", "com.magenta.booking.android.extra.extras_updated")
class AirportHomeActivity : DrawerActivity(), AirportHomeView {

    // The request codes tell onActivityResult which launched screen is returning, so each value
    // must differ from the others.
    companion object {
        private const val EXTRA_OPEN_DRAWER = "extra_open_drawer"

        private const val REQUEST_CODE_FLIGHT_DETAILS = 0
        private const val REQUEST_CODE_DROP = 1
        private const val REQUEST_CODE_PICKUP = 2
        private const val REQUEST_CODE_BOOKING_DETAILS = 3
        private const val REQUEST_CODE_BOOKING_HISTORY = 4
        /**
         * Clears the existing task, so this screen becomes its root and the drawer stays closed.
         */
        @JvmStatic
        fun intent(context: Context) = intent(context, false).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        @JvmStatic
        fun intent(context: Context, openDrawer: Boolean) = Intent(context, AirportHomeActivity::class.java).putExtra(EXTRA_OPEN_DRAWER, openDrawer)
    }

    @Inject
    lateinit var dataConsistencePolicy: DataConsistencePolicy
    @Inject
    lateinit var wsClient: WsClient
    @Inject
    lateinit var loginManager: LoginManager
    @Inject
    lateinit var creditCardManager: CreditCardManager
    @Inject
    lateinit var dataBaseHelper: BookingDataBaseHelper

    @InjectPresenter
    lateinit var airportHomePresenter: AirportHomePresenter

    @InjectPresenter
    lateinit var bookingPresenter: BookingPresenter

    override fun getLayoutRes(): Int = R.layout.a_home_airport_start

    // AirportHomePresenter calls this after it judges the flight number input from onInputChanged.
    override fun setSelectEnabled(enabled: Boolean) {
        buttonSearch.isEnabled = enabled
    }

    override fun openBookingConfirm(booking: Booking) {
        startActivityForResult(BookingDetailsActivity.intent(this, booking, true, null), REQUEST_CODE_BOOKING_DETAILS)
    }

    // The booking and stopOrder go to AddressActivity unchanged. The picked place comes back
    // through onActivityResult to onPickupSelected or onDropSelected.
    override fun openAddressPick(booking: Booking, stopOrder: Int, pickupPicked: Boolean) {
        // Once the pickup has been chosen, the next address to pick is the drop-off
        startActivityForResult(AddressActivity.intent(this, booking, null, stopOrder, pickupPicked), if (pickupPicked) REQUEST_CODE_DROP else REQUEST_CODE_PICKUP)
    }

    // Only runs on API 23 and later. Clearing the translucent and fullscreen flags lets the status
    // bar color set below show; older versions keep the theme's bar.
    override fun setupStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val window = window
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.statusBarColor = ContextCompat.getColor(this, R.color.color_status_bar)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the enter transition set to null on Lollipop and later, no window animation plays
        // alongside the constraint intro animation.
        window.run {
            setBackgroundDrawableResource(R.drawable.welcome_background)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                enterTransition = null
            }
        }
        // Both presenter fields are lateinit, so reading them here throws unless they were bound
        // during super.onCreate. The attach call comes before init, linking the two presenters
        // before either is used.
        bookingPresenter.attach(airportHomePresenter).init(loginManager, dataBaseHelper, dataConsistencePolicy, wsClient)
        airportHomePresenter.init(creditCardManager)
        root.setOnClickListener {
            showIntroTransition()
        }
        // Posting defers the intro until the first layout pass, so ChangeBounds has measured start
        // bounds to animate from.
        root.post {
            showIntroTransition()
            echo_toolbar.toolbar.title = null
            echo_toolbar.setupToolbarForFullscreen()
            echo_toolbar.setIconColor(resources.getColor(R.color.white))
        }
        KeyboardResizeWorkaround.assistActivity(this)

        // Every text change is forwarded as a String, which lets the presenter toggle the search
        // button through setSelectEnabled.
        RxTextView.textChanges(editFlightNumber)
                .subscribe {
                    airportHomePresenter.onInputChanged(it.toString())
                }
        // Sends the current flight number text to the flight details screen; its answer arrives
        // under REQUEST_CODE_FLIGHT_DETAILS.
        buttonSearch.setOnClickListener {
            startActivityForResult(TransferFlightDetailsActivity.intent(this, editFlightNumber.text.toString(), null), REQUEST_CODE_FLIGHT_DETAILS)
        }

        drawer.drawerLayout.setStatusBarBackground(R.drawable.status_bar_background)
        // This is true only for intent(context, true); the single-argument intent passes false.
        if (intent.getBooleanExtra(EXTRA_OPEN_DRAWER, false)) {
            openDrawer()
        }
    }

    // Each branch acts only on the result codes it checks, and unknown request codes go to the
    // superclass.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_PICKUP -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The picked place travels in the extra "data".
                    val place = data.getParcelableExtra<Place>("data")
                    airportHomePresenter.onPickupSelected(place)
                }
            }
            REQUEST_CODE_DROP -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val place = data.getParcelableExtra<Place>("data")
                    airportHomePresenter.onDropSelected(place)
                }
            }
            REQUEST_CODE_FLIGHT_DETAILS -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The casts to Date and AirportTripType throw if those extras are missing, so
                    // the flight details screen must set both whenever it returns RESULT_OK.
                    val arrivalDate = data.getSerializableExtra("date") as Date
                    val flightNumber = data.getStringExtra("flight_number")
                    val otherAddress = data.getParcelableExtra<Address>("address")
                    val airportCode = data.getStringExtra("counterpartAirport")
                    val tripType = data.getSerializableExtra("airportTripType") as AirportTripType
                    airportHomePresenter.onFlightDetailsSelected(arrivalDate, flightNumber, otherAddress, airportCode, tripType)
                }
            }
            REQUEST_CODE_BOOKING_DETAILS -> {
                if (resultCode == Activity.RESULT_CANCELED) {
                    bookingPresenter.onBookingCancelled()
                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    val booking = data.getParcelableExtra<Booking>("data")
                    TaskStackBuilder.create(this)
                            .addNextIntent(NavigationManager.getHomeIntent(this))
                            .addNextIntent(BookingListActivity.intent(this))
                            .addNextIntent(BookingDetailsActivity.notEditable(this, booking.remoteId!!))
                            .startActivities()
                }
            }
            // Any result from the history screen is treated as a cancellation, whatever its result
            // code.
            REQUEST_CODE_BOOKING_HISTORY -> bookingPresenter.onBookingCancelled()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }

    }

    // Clones the constraints of the a_home_airport layout and animates root into them over 300 ms
    // with a linear interpolator. beginDelayedTransition must run before applyTo, or the bounds
    // change is applied without animation.
    private fun showIntroTransition() {
        val targetSet = ConstraintSet().apply {
            clone(this@AirportHomeActivity, R.layout.a_home_airport)
        }
        ChangeBounds().apply {
            setInterpolator(LinearInterpolator())
            setDuration(300)
        }.also {
            TransitionManager.beginDelayedTransition(root, it)
        }
        targetSet.applyTo(root)
    }

    // Only extras_updated gets extra handling here. services_updated, also listed in the BReceiver
    // annotation, reaches only the superclass.
    override fun onReceiveUpdate(action: String) {
        super.onReceiveUpdate(action)
        when (action) {
            "com.magenta.booking.android.extra.extras_updated" -> bookingPresenter.onExtrasUpdateReceived()
        }
    }
}
