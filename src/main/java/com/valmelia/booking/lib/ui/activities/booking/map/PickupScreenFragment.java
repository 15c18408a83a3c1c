/*
 * Runs the pickup screen: a map whose centre is the pickup point, two ViewPagers showing the same
 * booking services, and buttons to book now or later. Camera-idle positions and picked addresses
 * go into coordinatesObservable. The selected pager page goes into bookingServiceObservable. Both
 * streams feed CheckBookingAvailabilityPresenter, whose results come back through the view
 * callbacks that enable or disable the controls. The camera follows the device location until the
 * map is touched, an address is picked, or a timeout runs out. googleMap stays null until
 * onMapReady, and mapObservableProvider until onCreateView, so map work outside onMapReady is
 * routed through getMapReadyObservable.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jakewharton.rxbinding.support.v4.view.RxViewPager;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.AndroidBookingApp;
import com.valmelia.booking.lib.NavigationManager;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.decorators.booking.DataConsistencePolicy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AddressPlace;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.RemoteConfig;
import com.valmelia.booking.lib.services.location2.RxLocationHelperImpl;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.MapUtilities;
import com.valmelia.booking.lib.ui.activities.booking.address.AddressActivity;
import com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability.CheckBookingAvailabilityPresenter;
import com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability.CheckBookingAvailabilityView;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.OnViewPagerClickListener;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.ServicesAdapter;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate.CollapsedServiceAdapterDelegate;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate.ExpandedServiceAdapterDelegate;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeArguments;
import com.valmelia.booking.lib.ui.activities.bookinglist.BookingListActivity;
import com.valmelia.booking.lib.ui.base.BaseFragment;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.FullScreenDialogFragment;
import com.valmelia.booking.lib.ui.view.MapPin;
import com.valmelia.booking.lib.ui.view.SimpleDoubleTouchListener;
import com.valmelia.booking.lib.ui.view.StateButton;
import com.valmelia.booking.lib.ui.view.VehicleMapRenderer;
import com.valmelia.booking.lib.utils.AnimationUtilities;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.Coordinates;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.annotations.BReceiver;
import com.valmelia.booking.lib.utils.googlemap.GoogleMapSettingsHelper;
import com.valmelia.booking.lib.utils.googlemap.MarkerAnimation;
import com.valmelia.booking.lib.utils.rx.RxHelper;
import com.valmelia.booking.lib.utils.rx.Transformers;
import com.sdoward.rxgooglemap.MapObservableProvider;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

/**
 * These two action strings are the ones handled in onReceiveUpdate, so an action added here needs
 * a matching case there.
 */
@BReceiver({"com.magenta.booking.android.extra.services_updated", "com.magenta.booking.android.extra.extras_updated"})
public class PickupScreenFragment extends BaseFragment implements PickupScreenView, CheckBookingAvailabilityView {

    public static final String TAG = PickupScreenFragment.class.getCanonicalName();
    public static final String TAG_MAP_FRAGMENT = SupportMapFragment.class.getName();

    // Zoom used when no location is known and the camera falls back to the application's default
    // location.
    public static final int DEFAULT_LOCATION_MAP_ZOOM = 9;
    // Zoom used when the camera is centred on a found location or moved to a given picker
    // position, unless the current zoom is kept.
    public static final int MAP_ZOOM = 14;

    // Pager side padding is screen width divided by 10.5. For a 1080 px wide screen: (int)(1080 /
    // 10.5) = 102 px of padding, and a page margin of (int)(102 * -0.25) = -25 px, so the
    // neighbouring pages overlap slightly and peek in at the sides.
    private static final float VIEW_PAGER_PADDING_FACTOR = 1.0f / 10.5f;
    private static final float VIEW_PAGER_MARGIN_FACTOR = -0.25f;
    private static final int LOCATION_PERMISSION_REQUEST = 1;

    // The arguments bundle is empty; the fragment reads all its state from presenters and injected
    // services.
    public static PickupScreenFragment newInstance() {
        Bundle args = new Bundle();
        PickupScreenFragment fragment = new PickupScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // views
    private StateButton pickupNowBtn;
    private StateButton pickupLaterBtn;
    private MapPin mapPin;
    private ViewPager carsViewExpanded;
    private ViewPager carsViewCollapsed;

    private TextView informationView;
    private ViewGroup informationContainer;
    private EditText searchView;

    @Inject
    BookingPropertiesProvider propertiesProvider;

    // Filled by PickupScreenFragment$$PresentersBinder. onCreate uses the availability and
    // vehicles presenters right after super.onCreate, so binding must be done by then.
    @InjectPresenter
    PickupScreenPresenter pickupPresenter;

    @Inject
    CreditCardManager creditCardManager;
    @Inject
    LoginManager loginManager;
    @Inject
    BookingDataBaseHelper dataBaseHelper;

    @Inject
    VehicleMapRenderer vehicleMapRenderer;

    @Inject
    DataConsistencePolicy dataConsistencePolicy;
    @InjectPresenter
    CheckBookingAvailabilityPresenter checkBookingAvailabilityPresenter;
    @InjectPresenter
    BookingPresenter bookingPresenter;

    @InjectPresenter
    VehiclesPresenter vehiclesPresenter;

    @Inject
    WsClient wsClient;
    @Inject
    RemoteConfig remoteConfig;

    // Null until onMapReady; methods that touch it directly, such as expandCars, zoom and
    // moveGoogleMap, assume the map is ready.
    private GoogleMap googleMap;

    // Holds the collapsed and expanded pager adapters so every data or state change reaches both
    // pagers together.
    private ServiceAdapterWrapper adapterWrapper;
    @Inject
    BookingPickupAnalyticsPresenter analyticsPresenter;

    private ViewGroup pickupControls;
    private SupportMapFragment mapFragment;
    private DisplayMetrics displayMetrics;
    // Location the camera last followed; showBookerPositionTrack moves the camera only when a new
    // fix is farther than the minimum distance from it.
    private Location lastKnownLocation;

    /**
     * Whether the camera follows the booker's location; cleared when the map is touched or an address is picked.
     */
    private volatile boolean followMarkerByBookerLocation = true;

    /**
     * The flag is using to prevent double tap actions during map movements.
     */
    private volatile boolean mapInMotion = false;
    // Map UI settings saved before expandCars disables all gestures, and handed back on collapse;
    // null until the first expand.
    private Bundle googleMapUiSettings;
    // Booker marker, created on the first location fix and animated to each later fix.
    private Marker bookerPosition;

    // Besides holding the tracking subscription, a non-null value tells onStart that tracking had
    // been started and should resume.
    private Subscription bookerPositionSubscription;
    // Handler on the looper of the thread that constructs the fragment; it runs the delayed
    // animation steps and the follow timeout.
    private Handler mHandler = new Handler();
    // Replays the latest picker position to new subscribers. A null is pushed when the map is
    // touched, and the throttled stream built in onCreate filters it out.
    private BehaviorSubject<Coordinates> coordinatesObservable = BehaviorSubject.create();
    // Carries the service on the currently selected collapsed page, fed by setPageChangeListeners.
    private BehaviorSubject<BookingService> bookingServiceObservable = BehaviorSubject.create();

    // Posted with a delay by showBookerPositionTrack to stop the camera following the booker;
    // moveToCurrentLocation removes a pending copy before restarting tracking.
    private Runnable unsubscribeBookerPosition = () -> PickupScreenFragment.this.followMarkerByBookerLocation = false;

    // Replaced on every showBookingServices call, with the previous one unsubscribed first so
    // pager listeners do not stack up.
    private CompositeSubscription pagersSubscription;

    // Created in onCreateView around the map fragment; every map-ready, camera-idle and deferred
    // camera call goes through it.
    private MapObservableProvider mapObservableProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen metrics are read once; setupViewPager uses the width for pager padding and
        // animateCollapsing uses the height to push the expanded pager off screen.
        displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Asks for fine location only when it is missing; onRequestPermissionsResult re-centres
        // the map once it is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
        }
        // throttleFirst passes only the first position in each window of getMapDragDelay
        // milliseconds. With a 500 ms delay, positions at 0 ms and 300 ms deliver only the first.
        // The null check comes after throttling, so a null from a map touch can take up a window
        // and drop positions later in it.
        Observable<Coordinates> throttledCoordinatesObservable = coordinatesObservable.throttleFirst(remoteConfig.getMapDragDelay(), TimeUnit.MILLISECONDS)
                .filter(coordinates -> coordinates != null);
        // The availability presenter receives the throttled positions and the raw service stream.
        checkBookingAvailabilityPresenter.subscribe(throttledCoordinatesObservable, bookingServiceObservable);
        // The vehicles presenter is driven by the zones produced by the availability presenter, so
        // that presenter must be subscribed first.
        vehiclesPresenter.onCreate(checkBookingAvailabilityPresenter.getZoneObservable());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_pickup, container, false);
        injectViews(view);
        // On first creation a new map fragment is committed with commitNow, so it exists before
        // MapObservableProvider wraps it. On recreation, the fragment restored by the child
        // fragment manager is looked up by tag instead of adding a second one.
        if (savedInstanceState == null) {
            mapFragment = TouchesSupportMapFragment.newInstance();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.map_container, mapFragment, TAG_MAP_FRAGMENT)
                    .commitNow();
        } else {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(TAG_MAP_FRAGMENT);
        }
        mapObservableProvider = new MapObservableProvider(mapFragment);
        vehiclesPresenter.init(wsClient);
        pickupPresenter.init(dataBaseHelper, propertiesProvider, creditCardManager);

        // The availability presenter is linked to the pickup and analytics presenters, and the
        // booking presenter to the pickup and availability presenters, before each gets its init
        // dependencies.
        checkBookingAvailabilityPresenter
                .attach(pickupPresenter)
                .attach(analyticsPresenter)
                .init(wsClient);
        bookingPresenter.attach(pickupPresenter)
                .attach(checkBookingAvailabilityPresenter)
                .init(loginManager, dataBaseHelper, dataConsistencePolicy, wsClient);
        // Analytics observes the same service and coordinate streams as the availability check,
        // including the nulls pushed on map touches, plus the vehicles stream.
        analyticsPresenter.init(bookingServiceObservable, coordinatesObservable, vehiclesPresenter.getVehiclesObservable(), loginManager);
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void injectViews(View view) {
        carsViewCollapsed = (ViewPager) view.findViewById(R.id.cars_min);
        carsViewExpanded = (ViewPager) view.findViewById(R.id.cars_expanded);

        // The top margin is set first and then the padding, on both pagers, so the collapsed and
        // expanded pagers share identical geometry and page positions.
        setupViewPagerForFullscreen(carsViewCollapsed);
        setupViewPagerForFullscreen(carsViewExpanded);
        setupViewPager(carsViewCollapsed);
        setupViewPager(carsViewExpanded);

        // Tapping the centred page toggles between collapsed and expanded. Tapping a neighbour
        // scrolls the pagers to it. Both adapters share this listener and compare against the
        // collapsed pager's current item, which setPageChangeListeners keeps in step with the
        // expanded one.
        adapterWrapper = ServiceAdapterWrapper.create()
                .setOnClickListener(position -> {
                    if (position == carsViewCollapsed.getCurrentItem()) {
                        toggleCars();
                    } else {
                        carsViewCollapsed.setCurrentItem(position, true);
                    }
                })
                .bind(carsViewCollapsed, carsViewExpanded);

        pickupControls = (ViewGroup) view.findViewById(R.id.pickup_controls);
        // Consumes every touch on the control panel so none fall through to the views behind it.
        pickupControls.setOnTouchListener((view1, event) -> {
            return true;
        });
        searchView = (EditText) view.findViewById(R.id.search);
        pickupNowBtn = (StateButton) view.findViewById(R.id.pickup_now);
        pickupLaterBtn = (StateButton) view.findViewById(R.id.pickup_later);
        mapPin = (MapPin) view.findViewById(R.id.map_pin);
        informationContainer = (ViewGroup) view.findViewById(R.id.information_container);
        informationView = (TextView) view.findViewById(R.id.information);

        // listeners
        RxView.clicks(pickupNowBtn).compose(Transformers.applySingleClick())
                .compose(Transformers.applyClickEnabled(pickupNowBtn))
                .subscribe(v -> {
                    // Both buttons send the pickup presenter's current place and then log an
                    // analytics event naming the choice.
                    pickupPresenter.onPickupSelected(getSelectedPlace());
                    analyticsPresenter.logBookingPickupEvent("SetPU", "ASAP");
                });

        RxView.clicks(pickupLaterBtn).compose(Transformers.applySingleClick())
                .compose(Transformers.applyClickEnabled(pickupLaterBtn))
                .subscribe(v -> {
                    pickupPresenter.onPickupLater(getSelectedPlace());
                    analyticsPresenter.logBookingPickupEvent("SetPU", "serPrebookTime");
                });
        // A tap on the search field only opens the address search through the presenter; the
        // field's text is set by setAddressText.
        RxView.clicks(searchView).compose(Transformers.applySingleClick()).subscribe(v -> {
            analyticsPresenter.logBookingPickupEvent("AddressChange");
            pickupPresenter.onSearch();
        });

        // The buttons start in the processing state until an availability result enables or
        // disables them.
        setControllersEnabled(StateButton.STATE_PROCESSING);
        // Collapsing instantly at start moves the expanded pager off screen with no animation; the
        // map is not ready yet, which is why collapseCars checks googleMap for null.
        collapseCars(true);
    }

    private void setupViewPagerForFullscreen(ViewPager viewPager) {
        // Only on API 23 and later is the pager pushed below the toolbar and status bar, by adding
        // both heights as its top margin. The cast assumes the pager sits in a
        // PercentRelativeLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PercentRelativeLayout.LayoutParams layoutParams = ((PercentRelativeLayout.LayoutParams) viewPager.getLayoutParams());
            layoutParams.setMargins(0,
                    getResources().getDimensionPixelSize(R.dimen.toolbar_height)
                            + getResources().getDimensionPixelSize(R.dimen.statusbar_height),
                    0,
                    0);
            viewPager.requestLayout();
        }
    }

    private void setupViewPager(ViewPager vPager) {
        // Padding on both sides with a negative page margin, plus clipToPadding false, shows the
        // centre page with parts of its neighbours; over-scroll glow is turned off.
        int margin = (int) (VIEW_PAGER_PADDING_FACTOR * displayMetrics.widthPixels);

        vPager.setPageMargin((int) (margin * VIEW_PAGER_MARGIN_FACTOR));
        vPager.setPadding(margin, 0, margin, 0);
        vPager.setClipToPadding(false);
        vPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void openAddressPick(Booking booking, boolean isPickupPicked) {
        // Opens the drop-off search when the pickup is already chosen and the pickup search
        // otherwise; onActivityResult tells them apart by request code.
        startActivityForResult(AddressActivity.intent(getBaseActivity(), booking, null, NEXT_STOP_ORDER, isPickupPicked),
                isPickupPicked ? REQUEST_CODE_DROP : REQUEST_CODE_PICKUP);
        ApplicationLog.logEvent("Screen_SetAddress",
                new BundleBuilder()
                        .put("type", isPickupPicked ? "PU" : "DO")
                        .build());
        getBaseActivity().overridePendingTransition(R.transition.slide_up, R.transition.not_move);
    }

    @Override
    public void movePickerToLocation(Double latitude, Double longitude) {
        // The position is pushed before the camera moves, so the availability check does not wait
        // for the camera to go idle. The camera jumps without animation once the map is ready.
        coordinatesObservable.onNext(new Coordinates(latitude, longitude));
        mapObservableProvider.getMapReadyObservable()
                .subscribe(map -> map.moveCamera(CameraUpdateFactory.newCameraPosition(
                        new CameraPosition(new LatLng(latitude, longitude), MAP_ZOOM, 0, 0)
                )));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Map setup is deferred to the map-ready stream, since the map fragment loads the map
        // asynchronously.
        mapObservableProvider.getMapReadyObservable().subscribe(this::onMapReady);
    }

    private void setPageChangeListeners() {
        // Each call drops the previous listeners before subscribing new ones for the new adapter
        // data.
        if (pagersSubscription != null && !pagersSubscription.isUnsubscribed()) pagersSubscription.unsubscribe();
        // The first two subscriptions mirror page selections from each pager to the other. The
        // third marks the active page in both adapters and publishes that page's service.
        // RxViewPager.pageSelections also emits the current page on subscribe, so the service is
        // published right away.
        pagersSubscription = Subscriptions.from(
                RxViewPager.pageSelections(carsViewCollapsed)
                        .subscribe(integer -> carsViewExpanded.setCurrentItem(integer)),
                RxViewPager.pageSelections(carsViewExpanded)
                        .subscribe(integer -> carsViewCollapsed.setCurrentItem(integer)),
                RxViewPager.pageSelections(carsViewCollapsed)
                        .doOnNext(page -> adapterWrapper.setActivePage(page))
                        .map(page -> adapterWrapper.getItem(page))
                        .doOnNext(bookingService -> bookingServiceObservable.onNext(bookingService))
                        .subscribe()
        );
    }

    @Override
    public void showBookingServices(List<BookingService> services) {
        // Adapter data is set before listeners are attached, so the initial page emission can look
        // up its service.
        adapterWrapper.set(services);
        setPageChangeListeners();
    }

    private void expandCars() {
        // The map's UI settings are saved before gestures are disabled, so collapseCars can
        // restore them. Any map tap then collapses the pagers.
        expanded = true;
        animateExpanding();
        checkBookingAvailabilityPresenter.onServicesInvalidate();
        googleMapUiSettings = GoogleMapSettingsHelper.saveGoogleMapUiSettings(googleMap);
        googleMap.getUiSettings()
                .setAllGesturesEnabled(false);
        googleMap.setOnMapClickListener(latLng -> collapseCars());
    }

    // Read by onBackPressed and toggleCars to choose between collapsing and expanding.
    private boolean expanded;

    private void animateExpanding() {
        // The controls slide down by their own height. After half the animation time, the
        // collapsed pager fades out in a quarter of it while the expanded pager slides to its
        // layout position with an overshoot.
        pickupControls.animate()
                .translationY(pickupControls.getHeight())
                .setDuration(getResources().getInteger(R.integer.user_friendly_animation_duration));

        mHandler.postDelayed(() -> {
            carsViewCollapsed.animate()
                    .alpha(0)
                    .setDuration(getResources().getInteger(R.integer.user_friendly_animation_duration_div_4));

            carsViewExpanded.animate()
                    .translationY(0)
                    .setInterpolator(new OvershootInterpolator(SERVICE_ANIMATION_TENSION))
                    .setDuration(getResources().getInteger(R.integer.user_friendly_animation_duration));
        }, getResources().getInteger(R.integer.user_friendly_animation_duration_div_2));
    }

    private void collapseCars() {
        collapseCars(false);
    }

    // With instant set, every duration and the controls' delay become zero; startup uses this from
    // injectViews.
    private void collapseCars(boolean instant) {
        expanded = false;
        animateCollapsing(instant);
        checkBookingAvailabilityPresenter.onServicesInvalidate();
        GoogleMapSettingsHelper.restoreGoogleMapUiSettings(googleMap, googleMapUiSettings);

        if (googleMap != null) {
            // Clearing the listener stops map taps from collapsing the already collapsed pagers.
            googleMap.setOnMapClickListener(null);
        }
    }

    private void animateCollapsing(boolean instant) {
        // The collapsed pager fades back in. The expanded pager moves up by the full screen height
        // so it sits entirely off screen. The controls slide back after half the animation time.
        carsViewCollapsed.animate()
                .alpha(1f)
                .setDuration(instant ? 0 : getResources().getInteger(R.integer.user_friendly_animation_duration_div_4));
        carsViewExpanded.animate()
                .translationY(displayMetrics.heightPixels * -1)
                .setDuration(instant ? 0 : getResources().getInteger(R.integer.user_friendly_animation_duration));

        mHandler.postDelayed(() -> pickupControls.animate()
                .translationY(0)
                .setDuration(instant ? 0 : getResources().getInteger(R.integer.user_friendly_animation_duration)),
                instant ? 0 : getResources().getInteger(R.integer.user_friendly_animation_duration_div_2));
    }

    @Override
    public void setResponseTimeRange(ResponseTimeRange responseTimeRange) {
        // A null range clears the response-time text on both pagers; otherwise it is formatted
        // with the min_format string.
        adapterWrapper.setResponseTime(responseTimeRange != null
                ? getString(R.string.min_format, responseTimeRange) : "");
    }

    @Override
    public void onAddressReceived(Address address) {
        pickupPresenter.onAddressReceived(new AddressPlace(address));
        // The field shows the address, or its details when the address is null, empty or
        // whitespace only.
        setAddressText(StringUtils.defaultIfBlank(address.getAddress(), address.getDetails()));
    }

    @Override
    public void setAddressText(String text) {
        searchView.setText(text);
    }

    @Override
    public void showVehicles(List<VehicleInfo> vehicles) {
        // Vehicles are rendered once the map is ready, so calls made before onMapReady are not
        // lost.
        mapObservableProvider.getMapReadyObservable()
                .subscribe(map -> vehicleMapRenderer.render(map, vehicles));
    }

    @Override
    public void setTimeValueText(String text) {
        // The same time text goes on the map pin and, formatted with min_format, on both pagers.
        mapPin.setTopText(text);
        adapterWrapper.setResponseTime(getString(R.string.min_format, text));
    }

    @Override
    public void setAvailable() {
        setBookingAvailable();
    }

    @Override
    public void hideWarning() {
        AnimationUtilities.collapse(informationContainer);
        adapterWrapper.setError(false);
    }

    @Override
    public void showWarning(String warning, boolean withPhone) {
        informationView.setText(warning);
        AnimationUtilities.expand(informationContainer);
        adapterWrapper.setError(true);
        // RxView.clicks installs the container's click listener, so the latest call's withPhone
        // decides whether a tap opens the dialer with the operations number.
        RxView.clicks(informationContainer)
                .compose(Transformers.applySingleClick())
                .filter(v -> withPhone)
                .subscribe(v -> startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.fromParts("tel", getString(R.string.not_localize_phone_number_operations), null))));
    }

    private void setBookingAvailable() {
        mapPin.setBookingAvailable();
        setControllersEnabled(StateButton.STATE_NORMAL);
    }

    private void setBookingNotAvailable() {
        mapPin.setBookingNotAvailable();
        setControllersEnabled(StateButton.STATE_DISABLED);
    }

    private void setControllersEnabled(@StateButton.State int state) {
        // Only STATE_NORMAL enables the panel; the processing and disabled states both leave it
        // disabled while the buttons show that state.
        pickupControls.setEnabled(state == StateButton.STATE_NORMAL);
        pickupNowBtn.setState(state);
        pickupLaterBtn.setState(state);
    }

    @Override
    public void setNotAvailable() {
        setBookingNotAvailable();
    }

    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        setGoogleMapTouchEvents();

        MapUtilities.setUpFullscreenMap(getActivity(), googleMap);
        // A camera position is sent only after the camera has stayed idle for getMapDragDelay
        // milliseconds. With 500 ms, idle events at 0 and 200 ms produce one emission at 700 ms.
        // observeOn brings the result back to the main thread before the map's camera position is
        // read.
        mapObservableProvider.getCameraIdleObservable()
                .debounce(remoteConfig.getMapDragDelay(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view -> {
                    LatLng target = googleMap.getCameraPosition().target;
                    coordinatesObservable.onNext(new Coordinates(target.latitude, target.longitude));
                });
        // The first centring on the device location uses zoom, so the camera jumps to the last
        // known fix and then animates to the first fresh one.
        moveToCurrentLocation(true);
    }

    private void setGoogleMapTouchEvents() {
        // Any touch on the map marks the position as unknown with a null, stops camera following
        // and clears the known-address flag; returning false leaves the event unconsumed.
        View.OnTouchListener googleTouchListener = (view, motionEvent) -> {
            coordinatesObservable.onNext(null);
            followMarkerByBookerLocation = false;
            checkBookingAvailabilityPresenter.setAddressKnown(false);
            return false;
        };
        mapFragment.getView().setOnTouchListener(new SimpleDoubleTouchListener(googleTouchListener) {
            @Override
            protected boolean onDoubleTouch() {
                // A double touch zooms in one level unless a camera animation is running, and is
                // consumed either way.
                if (!mapInMotion) {
                    zoom();
                }
                return true;
            }
        });
    }

    @Override
    public void moveToCurrentLocation(boolean zoom) {
        //enable center to current location
        followMarkerByBookerLocation = true;

        //disable unsubscribing current
        mHandler.removeCallbacks(unsubscribeBookerPosition);

        //display current location if needed
        if (zoom) {
            // With zoom set, the first fresh fix animates the camera to it at MAP_ZOOM; errors
            // from this request are swallowed.
            RxLocationHelperImpl.get()
                    .locationsWithMinInterval(propertiesProvider.getRequestCoordinatesMinDelay())
                    .first()
                    .subscribe(location -> moveGoogleMap(location, true, false),
                            throwable -> RxHelper.emptyOnError());
        }

        //subscribe for receiving user location
        showBookerPositionTrack();

        //move camera to last user location
        RxLocationHelperImpl.get().getLastKnownLocation()
                .first()
                .subscribe(location -> {
                            // With zoom set, the last known fix is shown at once at MAP_ZOOM.
                            // Without it, the camera animates there keeping the current zoom. A
                            // null or failed fix lands on the application's default location at
                            // zoom 9.
                            moveGoogleMap(location, !zoom, !zoom);
                            analyticsPresenter.logBookingPickupEvent("PickerGeo");
                        },
                        throwable -> {
                            moveGoogleMap(null, !zoom, !zoom);
                            RxHelper.emptyOnError();
                        });
    }

    @Override
    public void setPickupLaterVisible(boolean visible) {
        pickupLaterBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showBookerPositionTrack() {
        if (bookerPositionSubscription != null && !bookerPositionSubscription.isUnsubscribed())
            bookerPositionSubscription.unsubscribe();
        // Every non-null fix moves the booker marker while the fragment is attached. The camera
        // follows only while following is on and the fix is farther than the minimum distance from
        // the last followed one. With a 50 m minimum, a fix 30 m away moves the marker but not the
        // camera. The first fix always moves the camera.
        bookerPositionSubscription = RxLocationHelperImpl.get()
                .locationsWithMinInterval(propertiesProvider.getRequestCoordinatesMinDelay())
                .filter(location -> location != null)
                .filter(location -> getActivity() != null)
                .doOnNext(this::showBookerPosition)
                .filter(location -> followMarkerByBookerLocation)
                .filter(locations -> lastKnownLocation == null ||
                        lastKnownLocation.distanceTo(locations) > propertiesProvider.getRequestCoordinatesMinDistance())
                .subscribe(location -> {
                            lastKnownLocation = location;
                            moveGoogleMap(location, true, true);
                        },
                        throwable -> RxHelper.emptyOnError());
        // Following stops after getFollowUserDuration milliseconds, even though location updates
        // keep moving the marker.
        mHandler.postDelayed(unsubscribeBookerPosition, propertiesProvider.getFollowUserDuration());
    }

    private void showBookerPosition(Location location) {
        // The first fix adds a marker centred on the point with the booker icon; later fixes
        // animate the existing marker over the standard animation time.
        if (bookerPosition == null) {
            Bitmap bitmap = Utilities.getBitmapFromDrawable(getContext(), R.drawable.map_pin_booker);
            bookerPosition = googleMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(location.getLatitude(), location.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap)));
        } else {
            MarkerAnimation.animateMarker(mHandler,
                    bookerPosition,
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    getResources().getInteger(R.integer.user_friendly_animation_duration));
        }
    }


    private void moveGoogleMap(Location location, boolean animate, boolean remainZoomLevel) {
        CameraUpdate cameraUpdate;
        // A known location uses the current zoom when remainZoomLevel is set and MAP_ZOOM
        // otherwise. No location falls back to the application's default location at
        // DEFAULT_LOCATION_MAP_ZOOM.
        if (location != null) {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()),
                    remainZoomLevel ? googleMap.getCameraPosition().zoom : MAP_ZOOM);
        } else {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(((AndroidBookingApp) getBaseActivity().getApplication()).getDefaultLocation(),
                    DEFAULT_LOCATION_MAP_ZOOM);
        }
        if (animate) {
            animateCamera(cameraUpdate);
        } else {
            googleMap.moveCamera(cameraUpdate);
        }
    }

    @Override
    public void showProgress() {
        // Controls are locked while work runs. hideProgress does not unlock them: setAvailable or
        // setNotAvailable sets their state afterwards.
        setControllersEnabled(StateButton.STATE_PROCESSING);
        mapPin.showProgress();
        adapterWrapper.setProgress(true);
    }

    @Override
    public void hideProgress() {
        mapPin.hideProgress();
        adapterWrapper.setProgress(false);
    }

    @Override
    public void showError(BookingException e) {
        // A dialog is shown only for a non-null exception, but the screen is marked unavailable in
        // every case. The cast requires the host activity to be PickupScreenActivity.
        if (e != null) {
            ((PickupScreenActivity) getActivity())
                    .showInDialogContainer(FullScreenDialogFragment.newInstance(DialogOptions.create()
                        .setException(e)
                        .setTitle(getString(R.string.company_name)), null));
        }
        setNotAvailable();
    }

    @Override
    public void showCheckBookingAvailabilityError(boolean lastSavedParamsAccepted) {
        setBookingNotAvailable();
        // Both buttons are disabled first; pickup later is then re-enabled when the last saved
        // parameters were accepted.
        pickupLaterBtn.setState(lastSavedParamsAccepted ? StateButton.STATE_NORMAL : StateButton.STATE_DISABLED);
    }

    //region: Back Controller
    public boolean onBackPressed() {
        // Returns true when the back press was used to collapse the expanded pagers, and false to
        // let the host handle it.
        if (expanded) {
            collapseCars();
            return true;
        } else {
            return false;
        }
    }

    public void toggleCars() {
        // Called from a tap on the centred pager page.
        if (expanded) {
            collapseCars();
        } else {
            expandCars();
        }
    }

    public void onCurrentNavigation() {
        // Ignored until the map is ready. Without zoom, the camera animates to the last known fix
        // and keeps the current zoom level.
        if (googleMap != null) {
            checkBookingAvailabilityPresenter.setAddressKnown(false);
            moveToCurrentLocation(false);
        }
    }

    @Override
    public void setPickupTime(int expectedTimeArrival, long bookingServiceId) {
        Place place = getSelectedPlace();
        // Nothing opens when no place is selected. The landing option starts on when the selected
        // stop is an airport.
        if (place != null) {
            BookingStop stop = new BookingStop(place);
            PickupTimeArguments arguments = PickupTimeArguments.builder()
                    .setShowPlace(true)
                    .setAddress(stop)
                    .setExpectedTimeArrival(expectedTimeArrival)
                    .setLandingSwitchedOn(stop.isAirport())
                    .setBookingServiceId(bookingServiceId)
                    .checkCapacityManagement(true)
                    .create();
            startActivityForResult(PickupTimeActivity.intent(getActivity(), arguments), REQUEST_CODE_PICKUP_TIME);
        }
    }

    private Place getSelectedPlace() {
        return pickupPresenter.getPlace();
    }

    @Override
    public void openBookingDetails(Booking booking, ResponseTimeRange expectedTimeArrival) {
        // The result is handled in the REQUEST_CODE_BOOKING_DETAILS branch of onActivityResult.
        startActivityForResult(BookingDetailsActivity.intent(getActivity(), booking, true, expectedTimeArrival),
                REQUEST_CODE_BOOKING_DETAILS);
    }

    // Request codes for the activities this fragment starts; each has its own branch in
    // onActivityResult.
    private static final int REQUEST_CODE_PICKUP_TIME = 1;
    private static final int REQUEST_CODE_PICKUP = 2;
    private static final int REQUEST_CODE_DROP = 3;
    private static final int REQUEST_CODE_BOOKING_DETAILS = 4;
    private static final int REQUEST_CODE_BOOKING_HISTORY = 5;
    private static final int NEXT_STOP_ORDER = 2;
    // Tension passed to the OvershootInterpolator of the expanded pager's slide-in.
    private static final float SERVICE_ANIMATION_TENSION = 1f;

    public void stopLocationFollowing() {
        // Also called when an address is picked, so a chosen address is not replaced by the device
        // location.
        followMarkerByBookerLocation = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_BOOKING_HISTORY:
                bookingPresenter.onBookingCancelled();
                break;
            case REQUEST_CODE_BOOKING_DETAILS:
                // A cancelled details screen cancels the booking. On success, the new booking's
                // remote id comes from the "data" extra, which must be present.
                if (resultCode == Activity.RESULT_CANCELED) {
                    bookingPresenter.onBookingCancelled();
                } else if (resultCode == Activity.RESULT_OK) {
                    Booking record = data.getParcelableExtra("data");
                    FragmentActivity activity = getActivity();
                    // The back stack becomes home, then the booking list, then the non-editable
                    // booking details, so back from the details returns to the list.
                    TaskStackBuilder.create(activity)
                            .addNextIntent(NavigationManager.getHomeIntent(activity))
                            .addNextIntent(BookingListActivity.intent(activity))
                            .addNextIntent(BookingDetailsActivity.notEditable(activity, record.getRemoteId()))
                            .startActivities();
                }
                break;
            case REQUEST_CODE_PICKUP:
                if (resultCode == Activity.RESULT_OK) {
                    // A picked pickup address stops camera following and marks the address as
                    // known before the presenter gets the place.
                    stopLocationFollowing();
                    checkBookingAvailabilityPresenter.setAddressKnown(true);
                    pickupPresenter.onAddressSelected(((Place) data.getParcelableExtra("data")));
                    String addressTitle = ((Place) data.getParcelableExtra("data")).getAddressReference().getAddress();
                    ApplicationLog.logEvent("setAddress",
                            new BundleBuilder().put("address", StringUtils.defaultString(addressTitle)).put("type", "PU").build());
                }
                break;
            case REQUEST_CODE_DROP:
                if (resultCode == Activity.RESULT_OK) {
                    stopLocationFollowing();
                    // A picked drop-off is passed to the presenter and logged twice under
                    // different event names. A cancelled drop-off search cancels the booking.
                    pickupPresenter.onDropSelected(((Place) data.getParcelableExtra("data")));
                    String addressTitle = ((Place) data.getParcelableExtra("data")).getAddressReference().getAddress();
                    ApplicationLog.logEvent("SetDO",
                            new BundleBuilder().put("address", StringUtils.defaultString(addressTitle)).build());
                    ApplicationLog.logEvent("setAddress",
                            new BundleBuilder().put("address", StringUtils.defaultString(addressTitle)).put("type", "DO").build());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    bookingPresenter.onBookingCancelled();
                }
                break;
            case REQUEST_CODE_PICKUP_TIME:
                if (resultCode == Activity.RESULT_OK) {
                    // Missing extras default to 0 for hold_off and false for linked; date, flight
                    // number and stop may arrive as null.
                    pickupPresenter.onPickupTimeSet(((BookingDate) data.getParcelableExtra("date")),
                            data.getIntExtra("hold_off", 0),
                            data.getBooleanExtra("linked", false),
                            data.getStringExtra("flight_number"),
                            ((BookingStop) data.getParcelableExtra("booking_stop")));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        vehiclesPresenter.onStart();
        // Tracking resumes only if it was started before, since onStop unsubscribes; before the
        // first moveToCurrentLocation the field is still null.
        if (bookerPositionSubscription != null) {
            showBookerPositionTrack();
        }
        ApplicationLog.logEvent("booking_screen_view",
                new BundleBuilder()
                        .put("screen_name", "Screen_newBooking")
                        .build());
        analyticsPresenter.logBookingPickupEvent("Open");
        AndroidBookingApp app = (AndroidBookingApp) getActivity()
                .getApplicationContext();
        // The availability presenter is restarted only when the application is flagged as being in
        // the background.
        if (app.isInBackground) {
            checkBookingAvailabilityPresenter.onStart();
        }
    }

    @Override
    public void onStop() {
        vehiclesPresenter.onStop();
        // Location tracking stops while the fragment is not visible; onStart resumes it.
        if (bookerPositionSubscription != null && !bookerPositionSubscription.isUnsubscribed())
            bookerPositionSubscription.unsubscribe();
        super.onStop();
    }
    //endregion

    @Override
    public void onReceiveUpdate(String action) {
        super.onReceiveUpdate(action);
        // Actions other than the two listed in @BReceiver only reach the base class.
        switch (action) {
            case "com.magenta.booking.android.extra.services_updated":
                pickupPresenter.onReceiveServicesUpdate();
                break;
            case "com.magenta.booking.android.extra.extras_updated":
                bookingPresenter.onExtrasUpdateReceived();
                break;
        }
    }

    private void zoom() {
        // Zooms in by one level around the current centre, for example from 14 to 15, over the
        // standard animation time.
        CameraPosition position = googleMap.getCameraPosition();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position.target,
                position.zoom + 1);
        animateCamera(update, getResources().getInteger(R.integer.user_friendly_animation_duration));
    }

    private void animateCamera(CameraUpdate update) {
        // Passing -1 makes the duration check fail, so the map's own default animation time is
        // used.
        animateCamera(update, -1);
    }

    private void animateCamera(CameraUpdate update, int duration) {
        // mapInMotion stays true until the animation finishes or is cancelled, and double touches
        // are ignored until then.
        mapInMotion = true;
        GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                mapInMotion = false;
            }

            @Override
            public void onCancel() {
                mapInMotion = false;
            }
        };
        if (duration > 0) {
            googleMap.animateCamera(update, duration, callback);
        } else {
            googleMap.animateCamera(update, callback);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST:
                if (Utilities.isPermissionGranted(grantResults)) {
                    // Once permission is granted, the map is centred on the device location with
                    // zoom as soon as it is ready.
                    mapObservableProvider.getMapReadyObservable()
                            .subscribe(googleMap -> moveToCurrentLocation(true));
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded unchanged to the pickup presenter.
        pickupPresenter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        pickupPresenter.onResume();
    }

    // Drives the collapsed and expanded adapters together with the same data and page states;
    // getItem reads from the collapsed adapter. bind must run before set or any state setter,
    // because they use the stored pagers.
    private static class ServiceAdapterWrapper {
        private ServicesAdapter smallAdapter;
        private ServicesAdapter expandedAdapter;
        private ViewPager carsViewCollapsed;
        private ViewPager carsViewExpanded;

        private ServiceAdapterWrapper(ServicesAdapter smallAdapter, ServicesAdapter expandedAdapter) {
            this.smallAdapter = smallAdapter;
            this.expandedAdapter = expandedAdapter;
        }

        public static ServiceAdapterWrapper create() {
            ServicesAdapter smallAdapter = new ServicesAdapter(new CollapsedServiceAdapterDelegate());
            ServicesAdapter expandedAdapter = new ServicesAdapter(new ExpandedServiceAdapterDelegate());
            return new ServiceAdapterWrapper(smallAdapter, expandedAdapter);
        }

        public ServiceAdapterWrapper setOnClickListener(OnViewPagerClickListener listener) {
            smallAdapter.setOnClickListener(listener);
            expandedAdapter.setOnClickListener(listener);
            return this;
        }

        public ServiceAdapterWrapper bind(ViewPager carsViewCollapsed, ViewPager carsViewExpanded) {
            this.carsViewCollapsed = carsViewCollapsed;
            this.carsViewExpanded = carsViewExpanded;
            carsViewCollapsed.setAdapter(smallAdapter);
            carsViewExpanded.setAdapter(expandedAdapter);
            return this;
        }

        public void set(List<BookingService> services) {
            smallAdapter.setData(services);
            expandedAdapter.setData(services);
            // The offscreen limit equals the service count so every page stays instantiated;
            // ViewPager raises values below 1, such as an empty list, to its default of 1.
            carsViewCollapsed.setOffscreenPageLimit(services.size());
            carsViewExpanded.setOffscreenPageLimit(services.size());
        }

        public BookingService getItem(int position) {
            return smallAdapter.getItem(position);
        }

        public void setResponseTime(String time) {
            smallAdapter.setResponseTime(time, carsViewCollapsed);
            expandedAdapter.setResponseTime(time, carsViewExpanded);
        }

        /**
         * Marks the same page active in both adapters so both pagers highlight one service.
         */
        public void setActivePage(int position) {
            smallAdapter.setActivePage(position);
            expandedAdapter.setActivePage(position);
        }

        public void setProgress(boolean enableProgress) {
            smallAdapter.setProgress(enableProgress, carsViewCollapsed);
            expandedAdapter.setProgress(enableProgress, carsViewExpanded);
        }

        public void setError(boolean enableError) {
            smallAdapter.setError(enableError, carsViewCollapsed);
            expandedAdapter.setError(enableError, carsViewExpanded);
        }
    }
}
