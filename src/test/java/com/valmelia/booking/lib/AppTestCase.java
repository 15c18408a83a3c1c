package com.valmelia.booking.lib;

import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.stub.StubBookingServer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AddressPlace;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the app (BookingApplication, from the manifest) in Robolectric against the stub booking
 * server, which listens where the app's setting property_server_link points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static StubBookingServer server;

    /** Each test class starts with a stub server holding only its seed data. */
    @BeforeClass
    public static void startServer() {
        server = StubBookingServer.start(serverPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The port of property_server_link in the app's settings, read from the assets that Robolectric gives the app. */
    static int serverPort() {
        Properties settings = new Properties();
        try (InputStream build = AppTestCase.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            settings.load(build);
            try (InputStream in = new FileInputStream(settings.getProperty("android_merged_assets") + "/config.properties")) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return URI.create(settings.getProperty("property_server_link")).getPort();
    }

    /** Android creates the manifest's content providers when the process starts; Robolectric only on first use. */
    @Before
    public void startContentProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    protected static <T> T inject(Class<T> type) {
        return Injector.getInstance().inject(type);
    }

    /**
     * Signs in through LoginManager.login, as the sign-in screen does, with no sync running (the first sync,
     * due 10 s after the start, would otherwise write the same tables at the same time).
     */
    protected static void signIn(Profile profile, String accountNumber, String email, String password) throws Exception {
        ((AndroidBookingApp) RuntimeEnvironment.getApplication()).getSyncProcessor().pause();
        inject(LoginManager.class).login(LoginManager.createUserDetails(profile, accountNumber, email, password));
    }

    protected static AddressPlace place(String details, double latitude, double longitude) {
        Address address = new Address();
        address.setAddress(details);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return new AddressPlace(address);
    }

    /** Registers and confirms a personal user on the server, as the registration screens do. */
    protected static void registerPersonal(String email, String phone, String password) {
        UserDetails details = LoginManager.createUserDetails(Profile.PRIVATE, null, email, password);
        details.setName("Petra Personal");
        details.setPhone(phone);
        WsClient client = inject(WsClient.class);
        client.register(details, password).toBlocking().first();
        client.confirmRegistration(email, server.registrationCode(email)).toBlocking().first();
    }

    /** Registers a business user of account 1001 and follows the activation link that the server e-mails. */
    protected static void registerBusiness(String email, String phone, String password) throws Exception {
        UserDetails details = LoginManager.createUserDetails(Profile.BUSINESS, "1001", email, password);
        details.setName("Bruno Business");
        details.setPhone(phone);
        inject(WsClient.class).register(details, password).toBlocking().first();
        Matcher link = Pattern.compile("http://\\S+").matcher(server.lastMessageTo(email));
        assertTrue(link.find());
        HttpURLConnection activation = (HttpURLConnection) new URL(link.group()).openConnection();
        activation.setInstanceFollowRedirects(false);
        assertEquals(302, activation.getResponseCode());
    }

    /** Books a trip for the signed-in user through WsClient, as the confirm screen does; answers its id. */
    protected static long createBooking() throws Exception {
        BookingDataBaseHelper db = inject(BookingDataBaseHelper.class);
        Booking booking = BookingBusinessLogic.createNewBooking(inject(LoginManager.class).getCurrentUser(), db);
        BookingBusinessLogic.createStop(booking, place("10 Downing Street, London SW1A 2AA", 51.5034, -0.1276), BookingStop.StopType.PICKUP);
        BookingBusinessLogic.createStop(booking, place("Tower of London, London EC3N 4AB", 51.5081, -0.0759), BookingStop.StopType.DROP);
        return inject(WsClient.class).createBooking(booking).getRemoteId();
    }

    /** The booking as the server holds it; fails when the server has no such booking of the signed-in user. */
    protected static Booking serverBooking(long bookingId) throws Exception {
        for (Booking booking : inject(WsClient.class).getBookings(0, 100)) {
            if (booking.getRemoteId() != null && booking.getRemoteId() == bookingId) {
                return booking;
            }
        }
        throw new AssertionError("booking " + bookingId + " is not on the server");
    }

    /** The activity class that an intent names. */
    @SuppressWarnings("unchecked")
    protected static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The map of the first map fragment that the screen holds, at any depth. */
    protected static GoogleMap map(FragmentActivity screen) {
        SupportMapFragment fragment = mapFragment(screen.getSupportFragmentManager().getFragments());
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        waitUntil(() -> map[0] != null);
        return map[0];
    }

    private static SupportMapFragment mapFragment(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            SupportMapFragment found = fragment instanceof SupportMapFragment ? (SupportMapFragment) fragment
                    : mapFragment(fragment.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the map holds under the given field: its "markers" or its "polylines". */
    @SuppressWarnings("unchecked")
    protected static <T> List<T> drawn(GoogleMap map, String field) {
        try {
            Field held = GoogleMap.class.getDeclaredField(field);
            held.setAccessible(true);
            return new ArrayList<>((List<T>) held.get(map));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds, while background work goes on; fails after 30 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        waitUntil(condition, 30);
    }

    /** Like waitUntil, for work that takes longer (a sync on a loaded machine, a screen's polling). */
    protected static void waitUntil(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in " + seconds + " s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A view under root that shows this text (ignoring case); fails when none does. */
    protected static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no view shows " + text, found.isEmpty());
        return found.get(0);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Injector.init and LeakCanary.install may run once per process; each test starts the app anew, also without
     * the Moxy presenters (kept by tag) of an earlier test's screens and without its cached sync statistic. The
     * test's sync stops first, as it does when the app goes to the background.
     */
    @After
    public void forgetProcessState() throws Exception {
        SyncProcessor sync = ((AndroidBookingApp) RuntimeEnvironment.getApplication()).getSyncProcessor();
        if (sync != null) {
            sync.pause();
        }
        clear(Injector.class, "instance");
        clear(com.squareup.leakcanary.internal.LeakCanaryInternals.class, "installedRefWatcher");
        clear(com.arellomobile.mvp.MvpFacade.class, "sInstance");
        clear(com.valmelia.booking.lib.utils.cache.StrongReferenceCache.class, "instance");
    }

    private static void clear(Class<?> owner, String staticField) throws Exception {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }
}
