/*
 * Lets the user enter a flight number and pick a landing time on a wheel, while
 * FlightDetailsPresenter makes every decision through the FlightDetailsView callbacks implemented
 * here. onViewCreated binds the views and listens for keyboard visibility, so the typed flight
 * number is submitted when the keyboard closes. It then calls the presenter's init with the
 * WsClient, the stop's alias and flight number, and the pickup date. Wheel changes and select taps
 * go to the presenter. The presenter answers through the progress, result, error and warning
 * methods. The final choice and all dialogs go through FlightDetailsActivity.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.flightdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.FlightStatus;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.adapters.StyledWheelAdapter;
import com.valmelia.booking.lib.ui.base.OnBackPressListenerFragment;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.ui.view.ObservableWheelVerticalView;
import com.valmelia.booking.lib.ui.view.ProgressButton;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.util.Date;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

public class FlightDetailsFragment extends OnBackPressListenerFragment implements FlightDetailsView {

    /**
     * The activity uses this tag both to add the fragment and to find it again after recreation.
     */
    public static final String TAG = FlightDetailsFragment.class.getName();

    /**
     * Ids attached to the warning dialog's two buttons and matched again in showWarning's click
     * callback.
     */
    private static final int POSITIVE_BUTTON = 0;
    private static final int NEGATIVE_BUTTON = 1;

    private static final String ARG_BOOKING_STOP = "arg_booking_stop";
    private static final String ARG_DATE = "arg_date";

    /**
     * Assigned by FlightDetailsFragment$$PresentersBinder, which is why the field is not private.
     */
    @InjectPresenter
    FlightDetailsPresenter flightDetailsPresenter;

    public static FlightDetailsFragment newInstance(BookingStop bookingStop, Date date) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_BOOKING_STOP, bookingStop);
        args.putSerializable(ARG_DATE, date);
        FlightDetailsFragment fragment = new FlightDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Inject
    WsClient wsClient;

    private ProgressButton buttonSelect;
    private ViewGroup layoutLandingTime;
    private ObservableWheelVerticalView wheelLandingTime;
    private TextView labelLandingTime;
    private TextView labelDepartureTitle;
    private TextView labelDeparture;
    private EditText editFlightNumber;
    private ViewGroup informationContainer;
    private TextView informationView;
    private View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_flight_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        injectViews(view);

        // The select button is hidden while the keyboard is open; INVISIBLE keeps its space, so
        // the layout does not jump. Closing the keyboard is how a typed flight number reaches the
        // presenter.
        KeyboardVisibilityEvent.setEventListener(getActivity(), isOpen -> {
            buttonSelect.setVisibility(isOpen ? View.INVISIBLE : View.VISIBLE);
            if (!isOpen) {
                flightDetailsPresenter.flightNumberEntered(editFlightNumber.getText().toString());
            }
        });

        // The arguments must hold a non-null stop, since its alias and flight number are read
        // straight away.
        BookingStop bookingStop = getArguments().getParcelable(ARG_BOOKING_STOP);
        String alias = bookingStop.getAlias();
        String flightNumber = bookingStop.getFlightNumber();
        Date date = (Date) getArguments().getSerializable(ARG_DATE);
        // Called after injectViews, so the view fields are already bound when presenter callbacks
        // arrive.
        flightDetailsPresenter.init(wsClient, alias, flightNumber, date);
    }

    private void injectViews(View root) {
        buttonSelect = (ProgressButton) root.findViewById(R.id.button_select);
        progressView = root.findViewById(R.id.progress_view);

        layoutLandingTime = (ViewGroup) root.findViewById(R.id.layout_landing_time);
        wheelLandingTime = (ObservableWheelVerticalView) root.findViewById(R.id.time_wheel);
        labelLandingTime = (TextView) root.findViewById(R.id.label_landing_time);
        labelDepartureTitle = (TextView) root.findViewById(R.id.label_departure_airport_title);
        labelDeparture = (TextView) root.findViewById(R.id.label_departure_airport);
        editFlightNumber = (EditText) root.findViewById(R.id.edit_flight_num);
        // Select starts disabled and only becomes usable when the presenter calls
        // setSelectEnabled(true).
        buttonSelect.setEnabled(false);

        informationContainer = (ViewGroup) root.findViewById(R.id.information_container);
        informationView = (TextView) root.findViewById(R.id.information);

        // Sends the wheel index, not its text. The presenter maps the index back to its own list
        // of times from showResult.
        RxView.clicks(buttonSelect)
                .compose(Transformers.applySingleClick())
                .subscribe(aVoid -> flightDetailsPresenter.onSelectClicked(wheelLandingTime.getCurrentItem(), editFlightNumber.getText().toString()));

        // Every wheel position change is reported, whether or not the user later taps select.
        wheelLandingTime.getCurrentItemObservable()
                .subscribe(currentItem ->
                        flightDetailsPresenter.onCurrentItemChanged(currentItem));
    }

    @Override
    public void showProgress() {
        Utilities.hideKeyboard(getBaseActivity());
        // 1: progress state
        buttonSelect.setState(ProgressButton.STATE_PROCESSING);
    }

    @Override
    public void hideProgress() {
        // 0: normal state
        buttonSelect.setState(ProgressButton.STATE_NORMAL);
    }

    @Override
    public void showError(BookingException exception) {
        // The inline error stays expanded and select stays disabled until the presenter calls
        // hideError or setSelectEnabled.
        informationView.setText(new ExceptionRenderer().getUiMessage(exception));
        AnimationUtilities.expand(informationContainer);
        setSelectEnabled(false);
    }

    @Override
    public void showResult(String[] result) {
        // Wheel positions match array positions. For example, with three times, item 2 is
        // result[2]. Without cycling, the wheel stops at the first and last entries.
        setLandingTimeVisible(true);
        wheelLandingTime.setViewAdapter(new StyledWheelAdapter<>(getBaseActivity(), result,
                R.layout.wheel_item_layout_gravity_center));
        wheelLandingTime.setCyclic(false);
    }

    @Override
    public void showDepartureAirport(String departureAirport) {
        labelDeparture.setText(departureAirport);
    }

    @Override
    public void setLandingTimeVisible(boolean visible) {
        // The landing-time picker and the departure-airport rows are always shown or hidden
        // together.
        labelLandingTime.setVisibility(visible ? View.VISIBLE : View.GONE);
        layoutLandingTime.setVisibility(visible ? View.VISIBLE : View.GONE);

        labelDepartureTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        labelDeparture.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectEnabled(boolean enabled) {
        buttonSelect.setEnabled(enabled);
    }

    /**
     * Only forwards the choice; the cast requires the host to be FlightDetailsActivity, whose
     * method takes date and flightNumber in swapped order.
     */
    @Override
    public void onFlightDateSelected(String flightNumber, Date date, FlightStatus flightStatus, Address pickupAddress, String departureAirport, int realFlightDelay) {
        ((FlightDetailsActivity) getBaseActivity()).onFlightDateSelected(date, flightNumber, flightStatus, pickupAddress, departureAirport, realFlightDelay);
    }

    @Override
    public void setFlightNumber(String flightNumber) {
        editFlightNumber.setText(flightNumber);
        // Moves the cursor after the filled-in number, so further typing appends to it.
        Utilities.placeCursorAtEnd(editFlightNumber);
    }

    @Override
    public void setPickerCurrentItem(int index) {
        wheelLandingTime.setCurrentItem(index);
    }

    /**
     * The dialog returns only a button id. Tapping the first button (id 0) calls
     * onPositiveWarningButtonClicked with the positive label text, and the second (id 1) calls the
     * negative handler with its label.
     */
    @Override
    public void showWarning(String positiveButton, String negativeButton, String message) {
        ((FlightDetailsActivity) getBaseActivity()).showSolidDialog(FullScreenDialogFragment.newInstance(DialogOptions
                .create()
                .setMessage(message)
                .addButton(new ButtonItem(positiveButton, POSITIVE_BUTTON))
                .addButton(new ButtonItem(negativeButton, NEGATIVE_BUTTON)), button -> {
            switch (button) {
                case POSITIVE_BUTTON:
                    flightDetailsPresenter.onPositiveWarningButtonClicked(positiveButton);
                    break;
                case NEGATIVE_BUTTON:
                    flightDetailsPresenter.onNegativeWarningButtonClicked(negativeButton);
                    break;
                // Any other id is ignored.
                default:
                    break;
            }
        }));
    }

    @Override
    public void hideFlightDatesProgress() {
        // Only the spinner is hidden; landing time and select stay hidden or disabled until
        // showResult or setSelectEnabled change them.
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showFlightDatesProgress() {
        Utilities.hideKeyboard(getBaseActivity());
        progressView.setVisibility(View.VISIBLE);
        // While flight dates load, the old landing times cannot be seen or selected.
        setLandingTimeVisible(false);
        setSelectEnabled(false);
    }

    @Override
    public boolean onBackPressed() {
        flightDetailsPresenter.onBackPressed();
        // Returns true, but FlightDetailsActivity ignores this value and always runs the default
        // back handling as well.
        return true;
    }

    @Override
    public void hideError() {
        AnimationUtilities.collapse(informationContainer);
    }

    @Override
    public void showModalError(BookingException exception) {
        // The inline error is collapsed so it does not show alongside the modal dialog.
        hideError();
        clearFocus();
        setSelectEnabled(false);
        ((FlightDetailsActivity) getBaseActivity()).showSolidDialog(FullScreenDialogFragment.newInstance(DialogOptions
                .create()
                .setMessage(new ExceptionRenderer().getUiMessage(exception)), null));
    }

    @Override
    public void clearFocus() {
        if (editFlightNumber.isFocused()) {
            editFlightNumber.clearFocus();
        }
    }
}
