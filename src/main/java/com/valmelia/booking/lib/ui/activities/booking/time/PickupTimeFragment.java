/*
 * Screen fragment where the user chooses a pickup time, either from a time picker or by linking it
 * to a flight's landing, with an optional small map showing the pickup address. onCreate parses
 * the bundle into PickupTimeArguments. onCreateView inflates the layout, binds views and click
 * streams, and attaches a child map fragment when a place is to be shown. onViewCreated then
 * initialises the presenter with the injected services and starts map loading. User clicks go to
 * the presenter, which drives the view through the PickupTimeView methods. Results from the flight
 * details and extra time activities return through onActivityResult, and the final choice is
 * passed to the hosting PickupTimeActivity, which the casts here require as host.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.FlightStatus;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.time.extratime.ExtraTimePickerActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.flightdetails.FlightDetailsActivity;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.TimePickerView;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.rx.Transformers;
import com.sdoward.rxgooglemap.MapObservableProvider;

import java.util.Calendar;
import java.util.Date;

import ru.rambler.libs.swipe_layout.SwipeLayout;
import rx.Subscription;

public class PickupTimeFragment extends BaseFragment implements PickupTimeView {

    /**
     * Request codes let onActivityResult tell which launched activity is answering.
     */
    public static final int REQUEST_CODE_FLIGHT_DETAILS = 1;
    public static final int REQUEST_CODE_EXTRA_TIME = 2;
    public static final String TAG = PickupTimeFragment.class.getName();
    /**
     * Button id given to the error dialog's continue button and checked again in its callback.
     */
    private static final int CONTINUE = 0;

    /**
     * The injected services are handed to presenter.init in onViewCreated, so they must be set by
     * then.
     */
    @Inject
    BookingPropertiesProvider propertiesProvider;
    @Inject
    WsClient wsClient;
    @Inject
    BookingDataBaseHelper bookingDataBaseHelper;

    /**
     * Filled by the presenter binder, which creates a local PickupTimePresenter for this fragment.
     */
    @InjectPresenter
    PickupTimePresenter presenter;
    private LinearLayout layoutCurrentPickupTime;
    private TextView departureAirportTextView;
    private TextView flightStatusTextView;

    /**
     * Built in onCreate and read in onCreateView and onViewCreated, which the fragment lifecycle
     * always runs afterwards.
     */
    private PickupTimeArguments arguments;
    private EditText editExtraTimeAfterLanding;
    private TextView textCurrentPickupTime;
    private TextView textPickupTimeNote;
    private TextView pickupTimeCaption;
    private ImageButton switchLinkToLanding;
    private LinearLayout layoutLinkToLanding;
    private LinearLayout layoutFlightDetails;
    private FrameLayout layoutTimePicker;
    private TextView textFlightNumber;

    public static PickupTimeFragment newInstance(Bundle bundle) {
        PickupTimeFragment pickupTimeFragment = new PickupTimeFragment();
        // Keeping the bundle as fragment arguments lets onCreate rebuild PickupTimeArguments after
        // the system recreates the fragment.
        pickupTimeFragment.setArguments(bundle);

        return pickupTimeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        arguments = new PickupTimeArguments(getArguments());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_pickup_time, container, false);

        injectViews(view);
        // Map setup runs only when the arguments ask to show the place; otherwise mapFragment and
        // mapObservableProvider stay null.
        if (arguments.isShowPlace()) {
            // On first creation a new map is added with commitNow, so it is attached before the
            // provider wraps it.
            if (savedInstanceState == null) {
                mapFragment = SupportMapFragment.newInstance();
                getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment, SupportMapFragment.class.getName()).commitNow();
            } else {
                // After a restore, the child fragment manager has already recreated the map, so it
                // is found by its class-name tag instead of being added twice.
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(SupportMapFragment.class.getName());
            }
            mapObservableProvider = new MapObservableProvider(mapFragment);
        } else {
            // Without a place, the map, the address row and the caption are all hidden.
            mapContainer.setVisibility(View.GONE);
            addressSwipeLayout.setVisibility(View.GONE);
            pickupTimeCaption.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The last argument is a boolean resource that decides whether the extra time picker is
        // offered.
        presenter.init(wsClient, arguments, propertiesProvider, bookingDataBaseHelper,
                getResources().getBoolean(R.bool.showExtraTimePicker));
        // Same flag as in onCreateView, so mapObservableProvider is never used while null.
        if (arguments.isShowPlace()) {
            // The subscription is kept so onDestroyView can stop map callbacks once the views are
            // gone.
            mapReadySubscription = mapObservableProvider.getMapReadyObservable().subscribe(this::onMapReady);
            presenter.showPlace();
        }
    }

    @Override
    public void onDestroyView() {
        // The null check covers screens with no map, where no subscription was made.
        if (mapReadySubscription != null) {
            mapReadySubscription.unsubscribe();
            mapReadySubscription = null;
        }
        super.onDestroyView();
    }

    private void injectViews(View view) {
        mapContainer = (ViewGroup) view.findViewById(R.id.map_container);
        addressView = (TextView) view.findViewById(R.id.address);
        pickupNowButton = (Button) view.findViewById(R.id.pickup_now);
        selectButton = (Button) view.findViewById(R.id.select);
        timePickerView = (TimePickerView) view.findViewById(R.id.time_picker);
        addressSwipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        addressContainer = (ViewGroup) view.findViewById(R.id.address_container);
        flightInformationContainer = (ViewGroup) view.findViewById(R.id.flight_information_container);
        // The address row is display only: swiping and taps on its container are turned off.
        addressSwipeLayout.setSwipeEnabled(false);
        addressContainer.setEnabled(false);
        pickupTimeCaption = (TextView) view.findViewById(R.id.pickup_time_caption);
        switchLinkToLanding = (ImageButton) view.findViewById(R.id.switch_link_to_landing);
        layoutLinkToLanding = (LinearLayout) view.findViewById(R.id.layout_link_to_landing_time);
        layoutFlightDetails = (LinearLayout) view.findViewById(R.id.layout_flight_details);
        layoutCurrentPickupTime = (LinearLayout) view.findViewById(R.id.layout_current_pickup_time);
        layoutTimePicker = (FrameLayout) view.findViewById(R.id.layout_time_picker);
        textFlightNumber = (TextView) view.findViewById(R.id.text_flight_number_and_date);
        editExtraTimeAfterLanding = (EditText) view.findViewById(R.id.edit_extra_time_after_landing);
        textCurrentPickupTime = (TextView) view.findViewById(R.id.text_current_pickup_time);
        textPickupTimeNote = (TextView) view.findViewById(R.id.pickup_time_note);
        departureAirportTextView = (TextView) view.findViewById(R.id.departure_airport);
        flightStatusTextView = (TextView) view.findViewById(R.id.flight_status);

        // Every click stream goes through applySingleClick before reaching the presenter or
        // toggleLinkToLanding.
        RxView.clicks(flightInformationContainer)
                .compose(Transformers.<Void>applySingleClick())
                .subscribe(aVoid -> presenter.onFlightNumberClicked());
        RxView.clicks(editExtraTimeAfterLanding)
                .compose(Transformers.<Void>applySingleClick())
                .subscribe(aVoid -> presenter.onExtraTimeClicked());
        RxView.clicks(selectButton)
                .compose(Transformers.<Void>applySingleClick())
                .subscribe(aVoid -> presenter.onPickupTimeSelect(timePickerView.get()));
        RxView.clicks(pickupNowButton)
                .compose(Transformers.<Void>applySingleClick())
                .subscribe(aVoid -> presenter.onPickupNowSelect());
        // Tapping the whole row or the switch itself both toggle the landing link.
        RxView.clicks(layoutLinkToLanding)
                .compose(Transformers.<Void>applySingleClick())
                .subscribe(aVoid -> toggleLinkToLanding());
        RxView.clicks(switchLinkToLanding)
                .compose(Transformers.<Void>applySingleClick())
                .subscribe(aVoid -> toggleLinkToLanding());
    }

    /**
     * View references assigned in injectViews.
     */
    private ViewGroup mapContainer;
    private TextView addressView;
    private Button pickupNowButton;
    private Button selectButton;
    private TimePickerView timePickerView;
    private SwipeLayout addressSwipeLayout;
    private ViewGroup addressContainer;
    private SupportMapFragment mapFragment;
    private ViewGroup flightInformationContainer;
    private MapObservableProvider mapObservableProvider;
    private Subscription mapReadySubscription;
    /**
     * Stays null until onMapReady runs, which showAddress relies on.
     */
    private GoogleMap googleMap;

    private void toggleLinkToLanding() {
        // Flips the switch first, then reports the new state; for example, an inactive switch
        // becomes active and the presenter receives true. The panel swap is left to the presenter,
        // through setLinkToLandingActivated.
        switchLinkToLanding.setActivated(!switchLinkToLanding.isActivated());
        presenter.onSwitchActivated(switchLinkToLanding.isActivated());
    }

    @Override
    public void showProgress() {
        showDialog(ProgressDialogFragment.createProgressDialog());
    }

    @Override
    public void hideProgress() {
        // The progress dialog is dismissed by class, so no reference to it is kept.
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    public void showError(BookingException e) {
        // The plain error variant has no continue button.
        showError(e, false);
    }

    @Override
    public void showError(BookingException e, boolean addContinueButton) {
        DialogOptions dialogOptions = DialogOptions
                .create()
                .setException(e);
        // Only when asked, a continue button with id CONTINUE is added.
        if (addContinueButton) {
            dialogOptions.addButton(new ButtonItem(getString(R.string.action_continue), CONTINUE));
        }
        ((PickupTimeActivity) getActivity()).showInDialogContainer(FullScreenDialogFragment.newInstance(dialogOptions, which -> {
            // Only that button resumes the presenter's workflow; any other dismissal leaves it
            // stopped.
            if (which == CONTINUE) {
                presenter.continueWorkflow();
            }
        }));
    }

    @Override
    public void showBookingDate(Calendar now, Calendar selected) {
        // The picker starts at now with the given time preselected; build applies both settings.
        timePickerView
                .setStart(now)
                .setSelected(selected)
                .build();
    }

    @Override
    public void setExtraMinutesVisible(boolean visible) {
        editExtraTimeAfterLanding.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectButtonEnabled(boolean enabled) {
        selectButton.setEnabled(enabled);
    }

    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before the presenter is told, so a showAddress call after this point
        // can draw on it.
        this.googleMap = googleMap;
        // getDimension returns pixels as a float; the cast drops the fraction.
        googleMap.setPadding(0, (int) getResources().getDimension(R.dimen.small_map_top_padding), 0, 0);
        // With all gestures disabled, the map is a static preview.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        presenter.onMapReady();
    }

    @Override
    public void showAddress(String address, double latitude, double longitude) {
        // The address text is always set; the marker and camera move happen only once the map is
        // ready.
        addressView.setText(address);
        if (googleMap != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            // The pin drawable is turned into a bitmap because the marker icon is built from one.
            Bitmap mapPin = Utilities.getBitmapFromDrawable(getResources().getDrawable(R.drawable.map_pin_small));
            googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(mapPin)));
            // The camera centres on the pin at zoom level 14.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));

        }
    }

    @Override
    public void onPickupTimeSelect(BookingDate pickupTime, int extraMinutes, boolean linkedToLanding, String flightNumber, BookingStop landingStop, String departureAirport) {
        ((PickupTimeActivity) getActivity()).onPickupTimeSelect(pickupTime, extraMinutes, linkedToLanding, flightNumber, landingStop, departureAirport);
    }

    @Override
    public void openFlightDetails(BookingStop stop, Date bookingTime) {
        // The chosen flight comes back in onActivityResult under REQUEST_CODE_FLIGHT_DETAILS.
        startActivityForResult(FlightDetailsActivity.intent(getBaseActivity(), stop, bookingTime), REQUEST_CODE_FLIGHT_DETAILS);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancel is ignored. The extras are read by fixed
        // keys, and missing int extras fall back to 0 for the flight delay and the minutes.
        switch (requestCode) {
            case REQUEST_CODE_FLIGHT_DETAILS:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onFlightDetailsSelected((Date) data.getSerializableExtra("date"),
                            data.getStringExtra("flight_number"),
                            (FlightStatus) data.getSerializableExtra("flightStatus"),
                            (Address) data.getParcelableExtra("address"),
                            data.getStringExtra("departureAirport"),
                            data.getIntExtra("flightDelay", 0));
                }
                break;
            case REQUEST_CODE_EXTRA_TIME:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onExtraTimeSelected(data.getIntExtra("minutes", 0));
                }
                break;
            default:
                // Any other request codes are passed on to the base class.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void setLinkToLandingVisible(boolean visible) {
        layoutLinkToLanding.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Flight mode swaps the time picker and its note for the flight details block.
     */
    @Override
    public void showFlightDetails() {
        layoutFlightDetails.setVisibility(View.VISIBLE);
        layoutTimePicker.setVisibility(View.GONE);
        textPickupTimeNote.setVisibility(View.GONE);
    }

    @Override
    public void showTimePicker() {
        layoutFlightDetails.setVisibility(View.GONE);
        layoutTimePicker.setVisibility(View.VISIBLE);
        textPickupTimeNote.setVisibility(View.VISIBLE);
        flightStatusTextView.setVisibility(View.GONE);
        departureAirportTextView.setVisibility(View.GONE);
    }

    @Override
    public void setFlightDetails(String flightNumberAndDate) {
        textFlightNumber.setText(flightNumberAndDate);
    }

    @Override
    public void openExtraTime(int minutes) {
        startActivityForResult(ExtraTimePickerActivity.intent(getBaseActivity(), minutes), REQUEST_CODE_EXTRA_TIME);
    }

    @Override
    public void setExtraMinutes(String minutes) {
        editExtraTimeAfterLanding.setText(minutes);
    }

    @Override
    public void setCurrentPickupTime(String pickupTimeString) {
        // Setting a time also makes its row visible; hideCurrentPickupTime hides it again.
        layoutCurrentPickupTime.setVisibility(View.VISIBLE);
        textCurrentPickupTime.setText(pickupTimeString);
    }

    @Override
    public void showFlightStatus(String status) {
        flightStatusTextView.setText(status);
    }

    @Override
    public void setFlightStatusVisible(boolean visible) {
        flightStatusTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDepartureAirport(String airportTitle) {
        departureAirportTextView.setVisibility(View.VISIBLE);
        // The airport title is placed into a localized "from" string resource.
        departureAirportTextView.setText(getString(R.string.from_departure_airport, airportTitle));
    }

    @Override
    public void hideCurrentPickupTime() {
        layoutCurrentPickupTime.setVisibility(View.GONE);
    }

    @Override
    public void setNowButtonVisible(boolean visible) {
        pickupNowButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLinkToLandingActivated(boolean activated) {
        // Unlike toggleLinkToLanding, this sets the switch without notifying the presenter, then
        // shows the flight or picker panel to match.
        switchLinkToLanding.setActivated(activated);
        if (activated) {
            showFlightDetails();
        } else {
            showTimePicker();
        }
    }
}
