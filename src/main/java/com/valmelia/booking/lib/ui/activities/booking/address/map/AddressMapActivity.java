/*
 * Full-screen map where the user moves the camera under a fixed pin to choose a stop location.
 * Coordinates reach one BehaviorSubject from three sources: the initial camera move, each
 * debounced camera-idle event, and a null on every touch. That stream is throttled, cleared of
 * nulls, de-duplicated and handed to the availability presenter. Results arrive through the view
 * methods below and update the pin, the address text, the warning panel and the Select button.
 * Select goes to the address presenter, whose complete call returns the chosen place to the
 * caller.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.AndroidBookingApp;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.RemoteConfig;
import com.valmelia.booking.lib.services.location.BLocationServiceWrapper;
import com.valmelia.booking.lib.ui.MapUtilities;
import com.valmelia.booking.lib.ui.activities.booking.map.TouchesSupportMapFragment;
import com.valmelia.booking.lib.ui.base.FullScreenBaseActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.MapPin;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.Coordinates;
import com.valmelia.booking.lib.utils.rx.Transformers;
import com.sdoward.rxgooglemap.MapObservableProvider;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class AddressMapActivity extends FullScreenBaseActivity
        implements CheckDropAvailabilityView, AddressMapView {

    private static final String EXTRA_BOOKING = "com.magenta.booking.android.extra.booking";
    private static final String EXTRA_BOOKING_STOP = "extra_booking_stop";
    private static final String EXTRA_STOP_ORDER = "extra_stop_order";
    private static final String TAG_MAP_FRAGMENT = "map_fragment";

    @InjectPresenter
    CheckDropAvailabilityPresenter checkDropAvailabilityPresenter;
    @InjectPresenter
    AddressMapPresenter addressMapPresenter;

    private MapPin mapPin;
    private TextView textAddress;
    private Button buttonSelect;
    private TextView informationView;
    private ViewGroup informationContainer;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;

    private MapObservableProvider mapObservableProvider;
    /**
     * Holds the latest map-centre coordinates, or null after a touch until the camera settles.
     * Being a BehaviorSubject, it still gives a late subscriber the most recent value.
     */
    private BehaviorSubject<Coordinates> coordinatesObservable = BehaviorSubject.create();

    @Inject
    WsClient wsClient;
    @Inject
    RemoteConfig remoteConfig;


    /**
     * Opens the map centred on an existing stop; complete echoes the same stop back so the caller
     * can tell which stop was edited.
     */
    public static Intent intent(Context context, Booking booking, BookingStop stop, int stopOrder) {
        return new Intent(context, AddressMapActivity.class)
                .putExtra(EXTRA_BOOKING, (Parcelable) booking)
                .putExtra(EXTRA_STOP_ORDER, stopOrder)
                .putExtra(EXTRA_BOOKING_STOP, (Parcelable) stop);
    }

    public static Intent intent(Context context, Booking booking) {
        return new Intent(context, AddressMapActivity.class)
                .putExtra(EXTRA_BOOKING, (Parcelable) booking);
    }

    /**
     * Without extras, onCreate passes a null booking, a null stop and stop order 0 to the
     * presenter, and the map starts at the current location.
     */
    public static Intent intent(Context context) {
        return new Intent(context, AddressMapActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Booking booking = getIntent().getParcelableExtra(EXTRA_BOOKING);
        BookingStop stop = getIntent().getParcelableExtra(EXTRA_BOOKING_STOP);
        // init and attachMapPresenter run before the coordinate stream is subscribed at the end of
        // onCreate, so the presenter already has its client, booking and stop when the first
        // coordinates arrive.
        checkDropAvailabilityPresenter.init(
                wsClient,
                booking,
                stop,
                getIntent().getIntExtra(EXTRA_STOP_ORDER, 0));
        checkDropAvailabilityPresenter.attachMapPresenter(addressMapPresenter);
        injectViews();

        // On first creation the fragment is added with commitNow so it exists before
        // MapObservableProvider wraps it. After recreation the fragment manager has already
        // restored it, so it is found by tag instead of being added a second time.
        if (savedInstanceState == null) {
            mapFragment = TouchesSupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_container, mapFragment, TAG_MAP_FRAGMENT)
                    .commitNow();
        } else {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag(TAG_MAP_FRAGMENT);
        }

        mapObservableProvider = new MapObservableProvider(mapFragment);
        // googleMap becomes non-null only here, which is why the navigation menu item checks it. A
        // given stop centres the map on that stop; otherwise the current location is used.
        mapObservableProvider.getMapReadyObservable().subscribe(map -> {
            googleMap = map;
            setGoogleMapTouchEvents();
            MapUtilities.setUpFullscreenMap(this, googleMap);
            if (stop != null) {
                moveTo(stop.getLatitude(), stop.getLongitude());
            } else {
                moveToCurrentLocation();
            }
        });
        // Camera-idle events are debounced by the remote map drag delay: with 500 ms, idle events
        // at 0, 200 and 400 ms give one emission at about 900 ms. The camera target is then read
        // on the main thread and pushed into the subject.
        mapObservableProvider.getCameraIdleObservable()
                .debounce(remoteConfig.getMapDragDelay(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(c -> {
                    LatLng target = googleMap.getCameraPosition().target;
                    coordinatesObservable.onNext(new Coordinates(target.latitude, target.longitude));
                });

        // throttleFirst passes the first value and drops the rest for one delay window; with 500
        // ms, a value at 0 ms passes and one at 300 ms is dropped. Because the null filter comes
        // after it, a touch's null also opens a window. distinctUntilChanged then drops any value
        // that Coordinates.almostEquals judges equal to the previous one.
        Observable<Coordinates> stopByListCoordinates = coordinatesObservable
                .throttleFirst(remoteConfig.getMapDragDelay(), TimeUnit.MILLISECONDS)
                .filter(coordinates -> coordinates != null)
                .distinctUntilChanged(Coordinates::almostEquals);
        checkDropAvailabilityPresenter.subscribe(stopByListCoordinates);
    }

    private void setGoogleMapTouchEvents() {
        // a touch on the map drops the current coordinates until the camera settles again
        mapFragment.getView().setOnTouchListener((v, e) -> {
            coordinatesObservable.onNext(null);
            // Returning false leaves the touch unconsumed, so the map still receives it for
            // panning and zooming.
            return false;
        });
    }

    private void moveToCurrentLocation() {
        // With no location fix, the app's default location is used at zoom 9, a wider view than
        // the zoom 17 used for a known point.
        Location location = BLocationServiceWrapper.getInstance().getCurrentLocation();
        if (location != null) {
            moveTo(location.getLatitude(), location.getLongitude());
        } else {
            LatLng defaultLocation = ((AndroidBookingApp) getApplication()).getDefaultLocation();
            // The coordinates are emitted before the camera moves, so the availability check does
            // not wait for the debounced camera-idle event.
            coordinatesObservable.onNext(new Coordinates(defaultLocation.latitude, defaultLocation.longitude));
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(defaultLocation, 9f, 0, 0)));
        }
    }

    private void moveTo(double latitude, double longitude) {
        coordinatesObservable.onNext(new Coordinates(latitude, longitude));
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(latitude, longitude), 17f, 0, 0)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pickup, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation item recentres only once the map is ready, because moveToCurrentLocation
        // uses googleMap; the item is reported as handled either way.
        if (item.getItemId() == R.id.action_navigation) {
            if (googleMap != null) {
                moveToCurrentLocation();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectViews() {
        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        toolbar.setupToolbarForFullscreen();
        toolbar.setTitle(getString(R.string.find_stop_title));
        toolbar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.toolbar_gradient_background));
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mapPin = (MapPin) findViewById(R.id.map_pin);
        mapPin.setBottomText(getString(R.string.stop));
        textAddress = (TextView) findViewById(R.id.text_address);
        buttonSelect = (Button) findViewById(R.id.button_select);
        // Select stays disabled until setAvailable(true) enables it; showError and
        // setAvailable(false) disable it again.
        buttonSelect.setEnabled(false);

        informationContainer = (ViewGroup) findViewById(R.id.information_container);
        informationView = (TextView) findViewById(R.id.information);

        // Each accepted click asks addressMapPresenter to select, which ends in complete with the
        // place that presenter holds.
        RxView.clicks(buttonSelect)
                .compose(Transformers.applyClickEnabled(buttonSelect))
                .compose(Transformers.applySingleClick())
                .subscribe(e -> addressMapPresenter.select());
    }

    @Override
    public void onAddressReceived(Address address) {
    }

    @Override
    public void complete(Place place) {
        // Returns the chosen place under the key "data", together with the stop from the launching
        // intent unchanged, which is null when the screen was opened without a stop.
        setResult(RESULT_OK, new Intent()
                .putExtra("data", (Parcelable) place)
                .putExtra(EXTRA_BOOKING_STOP, (Parcelable) getIntent().getParcelableExtra(EXTRA_BOOKING_STOP)));
        finish();
    }

    @Override
    public void showProgress() {
        mapPin.showProgress();
    }

    @Override
    public void hideProgress() {
        mapPin.hideProgress();
    }

    @Override
    public void showError(BookingException error) {
        setBookingError();
    }

    private void setBookingError() {
        mapPin.setBookingNotAvailable();
        buttonSelect.setEnabled(false);
    }

    @Override
    public void setAvailable(boolean available) {
        if (available) {
            mapPin.setBookingAvailable();
        } else {
            mapPin.setBookingNotAvailable();
        }
        buttonSelect.setEnabled(available);
    }

    @Override
    public void showWarning(String text, boolean clickable) {
        informationView.setText(text);
        AnimationUtilities.expand(informationContainer);

        // Clicks on the panel dial the operations number only when this warning was marked
        // clickable.
        RxView.clicks(informationContainer)
                .compose(Transformers.applySingleClick())
                .filter(e -> clickable)
                .subscribe(e -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", getString(R.string.not_localize_phone_number_operations), null))));
    }

    @Override
    public void hideWarning() {
        AnimationUtilities.collapse(informationContainer);
    }

    @Override
    public void showStopsNumber(int numberInList) {
        // The stop number and the response time share the pin's top and bottom text, so whichever
        // call comes last decides what the pin shows.
        mapPin.setTopText(Integer.toString(numberInList));
        mapPin.setBottomText(getString(R.string.stop));
    }

    @Override
    public void clearText() {
        // Only the address line is emptied; the pin text and the warning panel are left as they
        // are.
        textAddress.setText("");
    }

    @Override
    public void showResponseTime(Integer responseTime) {
        // responseTime is unboxed here, so a null value throws a NullPointerException.
        mapPin.setTopText(Integer.toString(responseTime));
        mapPin.setBottomText(getString(R.string.min));
    }

    @Override
    public void showAddress(String address) {
        textAddress.setText(address);
    }
}
