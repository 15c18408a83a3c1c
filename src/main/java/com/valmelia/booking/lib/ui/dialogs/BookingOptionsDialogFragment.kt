/*
 * Shows a booking options dialog whose buttons report a Code to a listener supplied by the caller.
 * newInstance stores the caller's three flags in the arguments Bundle and sets the listener. Once
 * the view exists, injectViews reads those flags and two boolean resources to set button text and
 * visibility. It then subscribes to each button's clicks. Every click goes through singleAction()
 * before calling onBookingOptionClicked with the matching Code.
 */
package com.valmelia.booking.lib.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import com.jakewharton.rxbinding.view.RxView
import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.ui.view.StateButton

class BookingOptionsDialogFragment : EchoTransparentFragment() {

    /**
     * This listener is set only through setOnBookingOptionClickedListener, normally from
     * newInstance. Any click handled before it is set throws UninitializedPropertyAccessException.
     */
    private lateinit var onBookingOptionClickedListener: BookingOptionsDialogFragment.OnBookingOptionClickedListener

    /**
     * This callback is implemented by the host; each button maps to exactly one Code, and the
     * close button maps to CLOSE.
     */
    interface OnBookingOptionClickedListener {
        enum class Code {
            SEND_RECEIPT,
            EDIT,
            REPEAT,
            RETURN,
            CANCEL,
            CLOSE
        }

        fun onBookingOptionClicked(code: BookingOptionsDialogFragment.OnBookingOptionClickedListener.Code)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.v_booking_details_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The views are bound here, not in onCreateView, because injectViews reads them through
        // the fragment's view, which is set only after onCreateView returns.
        injectViews()
    }

    private fun injectViews() {
        val arguments = arguments
        // If arguments are null, the send receipt text and visibility and the edit and cancel
        // visibility stay as the layout defines them.
        arguments?.let {
            // A cash booking labels this button as sending a receipt; any other booking labels it
            // as sending an invoice.
            view!!.findViewById<StateButton>(R.id.button_send_receipt).text = if (arguments.getBoolean(ARG_CASH)) getString(R.string.send_receipt) else getString(R.string.send_invoice)
            view!!.findViewById<StateButton>(R.id.button_send_receipt).visibility = if (arguments.getBoolean(ARG_RECEIPT)) View.VISIBLE else View.GONE
            view!!.findViewById<StateButton>(R.id.button_edit_booking).visibility = if (arguments.getBoolean(ARG_EDIT)) View.VISIBLE else View.GONE
            // The cancel container is tied to the same flag as the edit button, so edit and cancel
            // are always shown or hidden together.
            view!!.findViewById<LinearLayout>(R.id.cancel_button_container).visibility = if (arguments.getBoolean(ARG_EDIT)) View.VISIBLE else View.GONE
        }

        // Repeat and return availability come from resource booleans rather than arguments, so
        // they can vary per resource configuration and do not depend on the caller.
        view!!.findViewById<StateButton>(R.id.button_repeat_booking).visibility = if (resources.getBoolean(R.bool.repeatBookingAvailable)) View.VISIBLE else View.GONE
        view!!.findViewById<StateButton>(R.id.button_return_booking).visibility = if (resources.getBoolean(R.bool.returnBookingAvailable)) View.VISIBLE else View.GONE

        // Listeners subscribe even to hidden buttons; a hidden button simply cannot be clicked.
        RxView.clicks(view!!.findViewById<StateButton>(R.id.button_send_receipt))
                .compose(singleAction())
                .subscribe { onBookingOptionClickedListener.onBookingOptionClicked(BookingOptionsDialogFragment.OnBookingOptionClickedListener.Code.SEND_RECEIPT) }

        RxView.clicks(view!!.findViewById<StateButton>(R.id.button_edit_booking))
                .compose(singleAction())
                .subscribe { onBookingOptionClickedListener.onBookingOptionClicked(BookingOptionsDialogFragment.OnBookingOptionClickedListener.Code.EDIT) }

        RxView.clicks(view!!.findViewById<StateButton>(R.id.button_repeat_booking))
                .compose(singleAction())
                .subscribe { onBookingOptionClickedListener.onBookingOptionClicked(BookingOptionsDialogFragment.OnBookingOptionClickedListener.Code.REPEAT) }

        RxView.clicks(view!!.findViewById<StateButton>(R.id.button_return_booking))
                .compose(singleAction())
                .subscribe { onBookingOptionClickedListener.onBookingOptionClicked(BookingOptionsDialogFragment.OnBookingOptionClickedListener.Code.RETURN) }

        RxView.clicks(view!!.findViewById<StateButton>(R.id.button_cancel_booking))
                .compose(singleAction())
                .subscribe { onBookingOptionClickedListener.onBookingOptionClicked(BookingOptionsDialogFragment.OnBookingOptionClickedListener.Code.CANCEL) }

        RxView.clicks(view!!.findViewById<ImageButton>(R.id.close_button))
                .compose(singleAction())
                .subscribe { onBookingOptionClickedListener.onBookingOptionClicked(BookingOptionsDialogFragment.OnBookingOptionClickedListener.Code.CLOSE) }
    }

    fun setOnBookingOptionClickedListener(onBookingOptionClickedListener: BookingOptionsDialogFragment.OnBookingOptionClickedListener) {
        this.onBookingOptionClickedListener = onBookingOptionClickedListener
    }

    companion object {

        private const val ARG_RECEIPT = "arg_receipt"
        private const val ARG_EDIT = "arg_edit"
        private const val ARG_CASH = "arg_cash"

        /**
         * showEditAndCancel controls both the edit button and the cancel container. cash only
         * changes the send button's text.
         */
        fun newInstance(showSendReceipt: Boolean,
                        showEditAndCancel: Boolean,
                        cash: Boolean,
                        onBookingOptionClickedListener: BookingOptionsDialogFragment.OnBookingOptionClickedListener) = BookingOptionsDialogFragment()
                .also { fragment ->
                    fragment.setOnBookingOptionClickedListener(onBookingOptionClickedListener)
                    // The flags are kept in the arguments Bundle, which the framework keeps for a
                    // recreated fragment; the listener is held only in the field.
                    fragment.arguments = Bundle()
                            .apply {
                                putBoolean(ARG_RECEIPT, showSendReceipt)
                                putBoolean(ARG_EDIT, showEditAndCancel)
                                putBoolean(ARG_CASH, cash)
                            }
                }
    }
}
