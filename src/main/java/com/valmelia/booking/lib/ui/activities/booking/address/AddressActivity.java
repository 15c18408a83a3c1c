/*
 * Lets the user pick the address of a booking stop and returns it to the caller. onCreate binds
 * the views, initialises AddressPresenter and requests the special addresses and the nearby
 * places. The overridden view methods store each group in a field, and showPlaces rebuilds a
 * single sectioned list from them in a fixed order: recent, airports, stations, nearby. Favourites
 * have their own adapter. buildViews must run before showPlaces, because it creates placeAdapter
 * and sectionedAdapter. A list tap, a search or map result, or a newly created favourite ends in
 * complete, which sets RESULT_OK and finishes.
 */
package com.valmelia.booking.lib.ui.activities.booking.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.geosearch.place.GooglePlacesManager;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.ItemClickSupport;
import com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorActivity;
import com.valmelia.booking.lib.ui.activities.booking.address.map.AddressMapActivity;
import com.valmelia.booking.lib.ui.activities.booking.address.search.SearchActivity;
import com.valmelia.booking.lib.ui.adapters.FavoritePlaceAdapter;
import com.valmelia.booking.lib.ui.adapters.PlaceAdapter;
import com.valmelia.booking.lib.ui.adapters.SimpleSectionedRecyclerViewAdapter;
import com.valmelia.booking.lib.ui.base.BaseActivity;
import com.valmelia.booking.lib.ui.view.DividerItemDecoration;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.AnimationUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chooses the address of a stop from the favourites, recent addresses, airports, stations and
 * places nearby, or through the text search or the map. The chosen Place is returned with
 * RESULT_OK in the "data" extra, together with the stop the screen was opened with in
 * "extra_booking_stop", as the map screen returns them.
 */
public class AddressActivity extends BaseActivity implements AddressView {

    /**
     * EXTRA_BOOKING_STOP is used both in the launching intent and in the result, so the caller
     * gets back the stop it passed in.
     */
    private static final String EXTRA_BOOKING_STOP = "extra_booking_stop";
    private static final String EXTRA_STOP_ORDER = "extra_stop_order";
    private static final String EXTRA_PICKUP_PICKED = "extra_pickup_picked";
    /**
     * Told apart in onActivityResult. Search and map return a Place in EXTRA_DATA; the favourite
     * editor returns a SpecialAddress there.
     */
    private static final int REQUEST_CODE_SEARCH = 1;
    private static final int REQUEST_CODE_MAP = 2;
    private static final int REQUEST_CODE_FAVORITE = 3;

    @InjectPresenter
    AddressPresenter addressPresenter;

    @Inject
    BookingDataBaseHelper bookingDataBaseHelper;
    @Inject
    GooglePlacesManager googlePlacesManager;
    @Inject
    WsClient wsClient;
    @Inject
    BookingPropertiesProvider bookingPropertiesProvider;

    private RecyclerView listAddresses;
    private FavoritePlaceAdapter favoritesAdapter;
    private PlaceAdapter placeAdapter;
    private SimpleSectionedRecyclerViewAdapter sectionedAdapter;
    private View progressView;
    private View informationContainer;
    private TextView informationView;

    /**
     * The groups start empty and never hold null, because every show method passes its input
     * through nonNull. That lets addGroup call isEmpty on all four.
     */
    private List<SpecialAddress> recents = Collections.emptyList();
    private List<SpecialAddress> airports = Collections.emptyList();
    private List<SpecialAddress> stations = Collections.emptyList();
    private List<Place> nearby = Collections.emptyList();

    /**
     * stop is the stop being edited, or null for a new one. pickupPicked tells, for a new stop,
     * that the pickup is already set, so the drop-off is being chosen.
     */
    public static Intent intent(Context context, Booking booking, BookingStop stop, int stopOrder, boolean pickupPicked) {
        // A null stop is put as a null Parcelable, and injectViews reads it back as null, which
        // means a new stop.
        return new Intent(context, AddressActivity.class)
                .putExtra(EXTRA_BOOKING, (Parcelable) booking)
                .putExtra(EXTRA_BOOKING_STOP, (Parcelable) stop)
                .putExtra(EXTRA_STOP_ORDER, stopOrder)
                .putExtra(EXTRA_PICKUP_PICKED, pickupPicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_address);
        injectViews();

        // init has to come before the two requests, which run through the presenter's services.
        addressPresenter.init(bookingDataBaseHelper, googlePlacesManager, wsClient, bookingPropertiesProvider);
        addressPresenter.loadSpecialAddresses();
        // Nearby places are requested once here. Later reloads depend on the scan flag set in
        // onResume.
        addressPresenter.getNearbyPlaces();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nearby places are reloaded on the next location update after returning to this screen.
        addressPresenter.setScan(true);
    }

    private void injectViews() {
        // For an existing stop its own pickup flag decides the title. For a new stop the flag is
        // inverted: if EXTRA_PICKUP_PICKED is true, pickup is false and the title is
        // find_stop_title; if the extra is absent it defaults to false and the pickup title shows.
        BookingStop stop = getIntent().getParcelableExtra(EXTRA_BOOKING_STOP);
        boolean pickup = stop != null ? stop.isPickup() : !getIntent().getBooleanExtra(EXTRA_PICKUP_PICKED, false);

        EchoToolbar toolbar = (EchoToolbar) findViewById(R.id.echo_toolbar);
        toolbar.setTitle(getString(pickup ? R.string.pickup_location_title : R.string.find_stop_title));
        setSupportActionBar(toolbar.getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressView = findViewById(R.id.progress_view);
        informationContainer = findViewById(R.id.information_container);
        informationView = (TextView) findViewById(R.id.information);

        findViewById(R.id.search).setOnClickListener(v -> startActivityForResult(SearchActivity.intent(this), REQUEST_CODE_SEARCH));
        // The map screen gets the booking, the stop (possibly null) and the stop order, which is 0
        // when the extra is missing. Its result is handled the same way as the search result.
        findViewById(R.id.button_map).setOnClickListener(v -> startActivityForResult(
                AddressMapActivity.intent(this, (Booking) getIntent().getParcelableExtra(EXTRA_BOOKING), stop,
                        getIntent().getIntExtra(EXTRA_STOP_ORDER, 0)),
                REQUEST_CODE_MAP));

        RecyclerView listFavorites = (RecyclerView) findViewById(R.id.list_favorites);
        setupList(listFavorites);
        // The last argument tells the adapter whether the current user's profile is private.
        favoritesAdapter = new FavoritePlaceAdapter(this, R.layout.v_favorite_address_profile, R.layout.v_favorite_new_address_profile,
                false, loginManager.getCurrentUser().getProfile().isPrivate());
        listFavorites.setAdapter(favoritesAdapter);
        // Tapping a favourite completes the screen at once, without going through the presenter.
        favoritesAdapter.getPlaceClickListener().subscribe(this::complete);
        // Address type codes: 1 - home, 2 - work, 3 - custom
        favoritesAdapter.getHomeAddressClickListener().subscribe(v -> openFavoriteEditor(FavoriteEditorActivity.MODE_HOME));
        favoritesAdapter.getWorkAddressClickListener().subscribe(v -> openFavoriteEditor(FavoriteEditorActivity.MODE_WORK));
        favoritesAdapter.getCustomAddressClickListener().subscribe(v -> openFavoriteEditor(FavoriteEditorActivity.MODE_CUSTOM_ADDRESS));

        listAddresses = (RecyclerView) findViewById(R.id.list_addresses);
        setupList(listAddresses);
        // Headers and the footer map to positions outside the places, so taps on them are ignored.
        ItemClickSupport.addTo(listAddresses).setOnItemClickListener((recyclerView, position, v) -> {
            // Positions in the sectioned list include the header rows, so the tap position is
            // mapped back to a place index before the range check.
            int itemPosition = sectionedAdapter.sectionedPositionToPosition(position);
            if (itemPosition >= 0 && itemPosition < placeAdapter.getActualItemsCount()) {
                complete(placeAdapter.getItem(itemPosition));
            }
        });
    }

    private void setupList(RecyclerView list) {
        // Used for both lists: a vertical LinearLayoutManager, a divider that follows the
        // manager's orientation, and nested scrolling switched off.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list.setNestedScrollingEnabled(false);
        list.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation(), R.drawable.divider));
    }

    private void openFavoriteEditor(int mode) {
        // All three slots share REQUEST_CODE_FAVORITE, and only the mode tells the editor which
        // slot is being filled.
        startActivityForResult(FavoriteEditorActivity.intent(this, mode, false), REQUEST_CODE_FAVORITE);
    }

    private void complete(Place place) {
        // The stop comes back exactly as the launching intent carried it, so it is null for a new
        // stop.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_DATA, (Parcelable) place)
                .putExtra(EXTRA_BOOKING_STOP, (Parcelable) getIntent().getParcelableExtra(EXTRA_BOOKING_STOP)));
        finish();
    }

    /**
     * With Google search the places list ends with the "powered by Google" row.
     */
    @Override
    public void buildViews(boolean googleSearchEnabled) {
        // Each call creates a new pair of adapters with an empty place list. showPlaces then
        // refills it from the stored groups, so no data from the old adapter is lost.
        placeAdapter = new PlaceAdapter(new ArrayList<Place>(), googleSearchEnabled ? R.layout.v_powered_by_google : -1);
        sectionedAdapter = new SimpleSectionedRecyclerViewAdapter(this, R.layout.i_address_groups_parent, R.id.title, placeAdapter, false);
        listAddresses.setAdapter(sectionedAdapter);
        showPlaces();
    }

    @Override
    public void showRecents(List<SpecialAddress> specialAddresses) {
        // nonNull turns a null list into an empty one, so that group simply loses its header.
        recents = nonNull(specialAddresses);
        showPlaces();
    }

    @Override
    public void showFavorites(List<SpecialAddress> specialAddresses, List<SpecialAddress> accountAddresses) {
        // Favourites fill their own adapter and do not take part in showPlaces.
        favoritesAdapter.setData(nonNull(specialAddresses), nonNull(accountAddresses));
    }

    @Override
    public void showAirports(List<SpecialAddress> specialAddresses) {
        airports = nonNull(specialAddresses);
        showPlaces();
    }

    @Override
    public void showStations(List<SpecialAddress> specialAddresses) {
        stations = nonNull(specialAddresses);
        showPlaces();
    }

    @Override
    public void showNearby(List<Place> places) {
        nearby = nonNull(places);
        showPlaces();
    }

    private static <T> List<T> nonNull(List<T> list) {
        // The shared empty list cannot be changed, which is enough because the groups are only
        // read.
        return list != null ? list : Collections.<T>emptyList();
    }

    /**
     * All groups share one list, each under its own header; empty groups get no header.
     */
    private void showPlaces() {
        // The list is rebuilt from scratch whenever any group changes, so it always reflects the
        // four fields in this order.
        List<Place> places = new ArrayList<>();
        List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        addGroup(places, sections, recents, getString(R.string.address_recent));
        addGroup(places, sections, airports, getString(R.string.address_airports));
        addGroup(places, sections, stations, getString(R.string.address_stations));
        addGroup(places, sections, nearby, getString(R.string.address_nearby));
        placeAdapter.setData(places);
        // Each non-empty group gives the adapter one section.
        sectionedAdapter.setSections(sections.toArray(new SimpleSectionedRecyclerViewAdapter.Section[sections.size()]));
    }

    private void addGroup(List<Place> places, List<SimpleSectionedRecyclerViewAdapter.Section> sections,
                          List<? extends Place> group, String title) {
        // A section starts at the number of places already added. For example, with 2 recents, no
        // airports, 1 station and 3 nearby places, the sections start at 0, 2 and 3, there is no
        // airport header, and the list holds 6 places.
        if (!group.isEmpty()) {
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(places.size(), title));
            places.addAll(group);
        }
    }

    /**
     * A favourite created here is chosen at once.
     */
    @Override
    public void selectAddress(SpecialAddress specialAddress) {
        complete(specialAddress);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showError(BookingException e) {
        informationView.setText(new ExceptionRenderer().getUiMessage(e));
        AnimationUtilities.expand(informationContainer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and any request code not listed below go to the superclass. Only
        // RESULT_OK results are handled here.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_SEARCH:
            case REQUEST_CODE_MAP:
                // Search and map results finish the same way as a list tap, returning the Place
                // together with this screen's original stop.
                complete((Place) data.getParcelableExtra(EXTRA_DATA));
                break;
            case REQUEST_CODE_FAVORITE:
                // A new favourite is handed to the presenter instead of being completed here.
                addressPresenter.onFavoriteCreated((SpecialAddress) data.getParcelableExtra(EXTRA_DATA));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
