/*
 * Robolectric tests of the home map and the address-choosing screens: the map with services and
 * vehicles, the address lists, text search, and pin-on-map selection, including places outside
 * every service zone. Most tests sign in with sync restarted, place the simulated device with
 * setDeviceLocation, build the screen, and poll with waitUntil (often with the limit 40) for
 * results the app loads in the background. A chosen address comes back as a Place under the "data"
 * extra of the finishing activity's result. Helpers build the next started activity, collect text
 * from nested views, and pick vehicle markers by their tag.
 */
package com.valmelia.booking.lib;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.address.AddressActivity;
import com.valmelia.booking.lib.ui.activities.booking.address.map.AddressMapActivity;
import com.valmelia.booking.lib.ui.activities.booking.address.search.SearchActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeAndAddressJobsTest extends AppTestCase {

    /** Job 17: the home map shows the user's location, the service cards with their response time and nearby vehicles. */
    @Test
    public void homeMapShowsLocationServicesAndVehicles() throws Exception {
        signInAsAnna();
        // Sets the location before the screen is built, then moves it slightly afterwards so a
        // fresh fix arrives while the map is running.
        setDeviceLocation(51.5152, -0.1419);
        FragmentActivity home = Robolectric.buildActivity(PickupScreenActivity.class,
                PickupScreenActivity.intent(RuntimeEnvironment.getApplication())).setup().get();
        EditText search = home.findViewById(R.id.search);
        ViewPager services = home.findViewById(R.id.cars_min);
        GoogleMap map = map(home);
        setDeviceLocation(51.5153, -0.1418);
        // Passes once the search field shows an address for the location and at least one vehicle
        // marker is drawn.
        waitUntil(() -> search.getText().length() > 0 && vehicleMarkers(map).size() > 0, 40);
        assertTrue(services.getAdapter().getCount() > 0);
        assertTrue(home.findViewById(R.id.pickup_now).isEnabled());
        // Vehicle markers carry a tag, so more markers than tagged ones means at least one other
        // marker, without a tag, is drawn as well.
        assertTrue(drawn(map, "markers").size() > vehicleMarkers(map).size());
    }

    /** With no services stored, the home map fetches them (DataConsistencePolicy) before it starts the booking that offers them. */
    @Test
    public void homeMapFetchesMissingServicesBeforeBooking() throws Exception {
        signIn(Profile.PRIVATE, null, "anna@example.com", "anna-pass1");
        // Deletes every locally stored booking service, so the service pager can fill only if the
        // screen fetches them again from the server.
        inject(BookingDataBaseHelper.class).getDao(BookingService.class).deleteBuilder().delete();
        FragmentActivity home = Robolectric.buildActivity(PickupScreenActivity.class,
                PickupScreenActivity.intent(RuntimeEnvironment.getApplication())).setup().get();
        ViewPager services = home.findViewById(R.id.cars_min);
        waitUntil(() -> services.getAdapter() != null && services.getAdapter().getCount() > 0, 40);
    }

    /** Job 18: once the stations are synced, the address lists show them; a station picked there comes back as the pickup. */
    @Test
    public void addressListsGivePickup() throws Exception {
        signInAsAnna();
        setDeviceLocation(51.5152, -0.1419);
        BookingDataBaseHelper db = inject(BookingDataBaseHelper.class);
        // Waits until the synced special addresses (the stations) are stored locally; the DAO's
        // SQLException is rethrown unchecked to fit the lambda.
        waitUntil(() -> {
            try {
                return db.getDao(SpecialAddress.class).countOf() > 0;
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        }, 40);
        Activity addresses = addresses();
        RecyclerView list = addresses.findViewById(R.id.list_addresses);
        waitUntil(() -> textOf(list).contains("King's Cross"), 40);
        clickItemWithText(list, "King's Cross");
        // Picking an item must finish the address lists at once, with the chosen place as their
        // result.
        assertTrue(addresses.isFinishing());
        Place place = shadowOf(addresses).getResultIntent().getParcelableExtra("data");
        assertTrue(place.getAddressReference().getDetails().contains("King's Cross"));
    }

    /** Job 19: the text search opened from the address lists finds the server's addresses; the picked one comes back. */
    @Test
    public void searchByTextFindsAddresses() throws Exception {
        signInAsAnna();
        Activity addresses = addresses();
        addresses.findViewById(R.id.search).performClick();
        Activity search = next(addresses, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search)).setText("tower london");
        RecyclerView list = search.findViewById(R.id.list_addresses);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && textOf(list).contains("Tower of London"), 40);
        clickItemWithText(list, "Tower of London");
        Place place = shadowOf(search).getResultIntent().getParcelableExtra("data");
        assertTrue(place.getAddressReference().getDetails().contains("Tower of London"));
    }

    /** Job 20: the map opened from the address lists shows the address under the pin and lets it be selected. */
    @Test
    public void pinOnMapGivesAddress() throws Exception {
        signInAsAnna();
        setDeviceLocation(51.5081, -0.0759);
        Activity addresses = addresses();
        addresses.findViewById(R.id.button_map).performClick();
        Activity mapScreen = next(addresses, AddressMapActivity.class);
        TextView address = mapScreen.findViewById(R.id.text_address);
        Button select = mapScreen.findViewById(R.id.button_select);
        // Selection is enabled only after the address under the pin is resolved, so the test waits
        // for both the enabled button and the text.
        waitUntil(() -> select.isEnabled() && address.getText().length() > 0, 40);
        select.performClick();
        waitUntil(mapScreen::isFinishing);
        Place place = shadowOf(mapScreen).getResultIntent().getParcelableExtra("data");
        // The returned place's address must be the same text the screen showed under the pin.
        assertEquals(address.getText().toString(), place.getAddressReference().getAddress());
    }

    /** Job 20: a drop-off whose pin lies outside every service zone shows its address, says booking is not available there and can't be selected. */
    @Test
    public void dropOffOutsideZonesIsNotAvailable() throws Exception {
        signInAsAnna();
        Booking booking = BookingBusinessLogic.createNewBooking(inject(LoginManager.class).getCurrentUser(),
                inject(BookingDataBaseHelper.class));
        // Builds a booking whose drop-off stop lies at the given coordinates, and opens the
        // address lists for that stop.
        BookingStop stop = BookingBusinessLogic.createStop(booking, place(null, 50.8169, -0.1367), BookingStop.StopType.DROP);
        Activity addresses = Robolectric.buildActivity(AddressActivity.class,
                AddressActivity.intent(RuntimeEnvironment.getApplication(), booking, stop, 1, false)).setup().get();
        addresses.findViewById(R.id.button_map).performClick();
        Activity mapScreen = next(addresses, AddressMapActivity.class);
        TextView information = mapScreen.findViewById(R.id.information);
        // The information line is filled after the pin's zone check, so the test waits for any
        // text before comparing.
        waitUntil(() -> information.getText().length() > 0, 40);
        assertEquals(mapScreen.getString(R.string.booking_is_not_available), information.getText().toString());
        assertTrue(((TextView) mapScreen.findViewById(R.id.text_address)).getText().toString().startsWith("Brighton Palace Pier"));
        assertFalse(mapScreen.findViewById(R.id.button_select).isEnabled());
    }

    /** A pin outside every service zone: the home map says booking is not available there and keeps the buttons off. */
    @Test
    public void homeMapOutsideZonesShowsNotAvailable() throws Exception {
        signInAsAnna();
        setDeviceLocation(48.8566, 2.3522);
        FragmentActivity home = Robolectric.buildActivity(PickupScreenActivity.class,
                PickupScreenActivity.intent(RuntimeEnvironment.getApplication())).setup().get();
        TextView information = home.findViewById(R.id.information);
        waitUntil(() -> information.getText().length() > 0, 40);
        // Either message is accepted here, and in both cases pickup must stay disabled.
        assertTrue(information.getText().toString().equals(home.getString(R.string.booking_is_not_available))
                || information.getText().toString().equals(home.getString(R.string.no_address_found)));
        assertFalse(home.findViewById(R.id.pickup_now).isEnabled());
    }

    /** A text that matches no address, even corrected: the search says so. */
    @Test
    public void searchWithNoMatchSaysSo() throws Exception {
        signInAsAnna();
        Activity addresses = addresses();
        addresses.findViewById(R.id.search).performClick();
        Activity search = next(addresses, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search)).setText("qzxwv jjkkq");
        TextView error = search.findViewById(R.id.text_error_message);
        waitUntil(() -> search.findViewById(R.id.information_container).getVisibility() == View.VISIBLE
                && error.getText().length() > 0, 40);
        assertEquals(search.getString(R.string.search_no_addresses_found), error.getText().toString());
    }

    /** Signs in as the sign-in screen does: sync stops while the login merges, then starts anew. */
    private static void signInAsAnna() throws Exception {
        // Stops the running sync before signing in and starts it again after, so the login's merge
        // does not run alongside a sync for the previous state.
        SyncProcessor sync = ((AndroidBookingApp) RuntimeEnvironment.getApplication()).getSyncProcessor();
        sync.postStop();
        signIn(Profile.PRIVATE, null, "anna@example.com", "anna-pass1");
        sync.launchSynchronisation();
    }

    /** The address lists as the home map opens them for the pickup, with the booking it is making. */
    private static Activity addresses() {
        // Each call creates a new booking for the current user and opens the address lists with it
        // and no stop.
        Booking booking = BookingBusinessLogic.createNewBooking(inject(LoginManager.class).getCurrentUser(),
                inject(BookingDataBaseHelper.class));
        return Robolectric.buildActivity(AddressActivity.class,
                AddressActivity.intent(RuntimeEnvironment.getApplication(), booking, null, 2, false)).setup().get();
    }

    /** Builds the activity that the given one started last, which must be of the given class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Polls for the started intent, checks its target class, then builds and sets up that
        // activity from it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Gathers text depth-first: a TextView gives its own text, and a group joins its children's
     * text, each followed by a newline. A row with TextViews "A" and "B" gives "A\nB\n"; other
     * views give "".
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * Clicks the first list child whose gathered text contains the string; when none does, the
     * error lists all of the list's text.
     */
    private static void clickItemWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item with " + text + " in " + textOf(list));
    }

    private static void setDeviceLocation(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants fine location, enables the GPS provider and simulates one fix with accuracy 10
        // stamped now, so screens asking for the device's location receive it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    /**
     * Keeps only the drawn markers with a non-null tag, which this file treats as vehicles.
     */
    private static List<Marker> vehicleMarkers(GoogleMap map) {
        List<Marker> vehicles = new ArrayList<>();
        for (Marker marker : AppTestCase.<Marker>drawn(map, "markers")) {
            if (marker.getTag() != null) {
                vehicles.add(marker);
            }
        }
        return vehicles;
    }
}
