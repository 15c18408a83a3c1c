/*
 * Robolectric tests for syncing bookings, push tokens and push messages, the booking list and the
 * booking details screen. Each test signs in first. It then drives the app's screens, services and
 * sync, and checks three things: bookings stored locally, the `server` record of the account, and
 * the activities or notifications the app produced. Pushes are built as FCM intents and handed to
 * the messaging services. Notifications are tapped by sending their content intent and reading the
 * started-activity queue, which `tap` and `lastStarted` clear so that earlier starts cannot leak
 * into a later check. The helpers at the bottom read the local database by remote id and walk the
 * view tree to collect the texts of visible TextViews.
 */
package com.valmelia.booking.lib;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.valmelia.booking.lib.services.push.MyFirebaseInstanceIDService;
import com.valmelia.booking.lib.services.push.PushMessagingService;
import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenActivity;
import com.valmelia.booking.lib.ui.activities.booking.rating.RateActivity;
import com.valmelia.booking.lib.ui.activities.profile.browser.ProfileActivity;
import com.valmelia.booking.lib.ui.activities.push.PushSwitchAccountActivity;
import java.util.UUID;
import static org.robolectric.Shadows.shadowOf;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.ObtainEverythingRequestProcessor;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.services.sync.SyncStatistic;
import com.valmelia.booking.lib.utils.cache.StrongReferenceCache;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.bookinglist.BookingListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SyncPushAndListJobsTest extends AppTestCase {

    /**
     * Credentials of the private-profile account that most tests sign in with; the
     * business-profile tests pass their own literals.
     */
    private static final String ANNA = "anna@example.com";
    private static final String ANNA_PASSWORD = "anna-pass1";
    /**
     * Every push built by `receivePush` carries this title, and `receivePush` finds its
     * notification again by matching it.
     */
    private static final String TITLE = "Your driver is on the way";

    /** Job 3: a booking changed on the server shows changed after the next sync, announced by data_updated. */
    @Test
    public void syncMergesServerChangesAndAnnouncesThem() throws Exception {
        signIn(Profile.PRIVATE, null, ANNA, ANNA_PASSWORD);
        long id = createBooking();
        // Registered before the list opens so that every data_updated broadcast from the first
        // sync on is captured; the check at the end reads only the last one.
        List<Intent> updates = listenForDataUpdates();
        // Opening the list starts the sync that stores the new booking as BOOKED, which the next
        // wait depends on.
        ActivityController<BookingListActivity> list = Robolectric.buildActivity(BookingListActivity.class,
                BookingListActivity.intent(app())).setup();
        waitUntil(() -> status(id) == BookingStatus.BOOKED);
        // The booking is cancelled straight on the server through the web-service client, so the
        // local copy stays BOOKED until another sync. `toBlocking().first()` waits for the reply.
        inject(WsClient.class).cancelBooking(storedBooking(id)).toBlocking().first();

        // The pause and resume cycle is what the test relies on to bring the server-side
        // cancellation into the local store.
        list.pause();
        list.resume();
        waitUntil(() -> status(id) == BookingStatus.CANCELLED);
        waitForText(list.get(), "Cancelled");
        // The newest broadcast must carry the bookings-updated flag; an earlier one having it
        // would not pass.
        assertTrue(updates.get(updates.size() - 1).getBooleanExtra("com.magenta.booking.android.extra.bookings_updated", false));
    }

    /** Job 4: a new FCM token reaches the server. */
    @Test
    public void newPushTokenReachesServer() throws Exception {
        signIn(Profile.PRIVATE, null, ANNA, ANNA_PASSWORD);
        // A random token means that a token already on the server cannot satisfy the wait below.
        String token = "token-" + UUID.randomUUID();
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", token)).create().startCommand(0, 1);
        // The token is uploaded asynchronously, so the server's value for the account is polled.
        waitUntil(() -> token.equals(server.pushToken(ANNA)));
    }

    /** Job 4: with notifications turned off, the token is taken back from the server on return to the app. */
    @Test
    public void pushTokenIsClearedWhenNotificationsAreOff() throws Exception {
        signIn(Profile.PRIVATE, null, ANNA, ANNA_PASSWORD);
        // Sign-in registers a token. Waiting for it means the later null check proves a removal
        // rather than a token that was never set.
        waitUntil(() -> server.pushToken(ANNA) != null);
        ActivityController<BookingListActivity> list = Robolectric.buildActivity(BookingListActivity.class,
                BookingListActivity.intent(app())).setup();
        // From here on, Robolectric's notification-manager shadow reports notifications as
        // disabled.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // The token is checked on return from background, so the screen has to make a full
        // background round trip.
        goToBackgroundAndBack(list);
        waitUntil(() -> server.pushToken(ANNA) == null);
    }

    /** Job 5: a push is reported delivered and shows on the default channel; its tap opens the booking's details. */
    @Test
    public void pushMessageIsReportedAndOpensBookingDetails() throws Exception {
        signIn(Profile.PRIVATE, null, ANNA, ANNA_PASSWORD);
        // A unique message id lets the delivery status below match only this push.
        String messageId = "msg-" + UUID.randomUUID();
        Notification notification = receivePush(messageId, "ALLOCATED", "502", "1");
        // Delivery is reported to the server under the message id; the status is polled because
        // the report is asynchronous.
        waitUntil(() -> "DELIVERED".equals(server.pushStatus(messageId)));
        assertEquals("default", notification.getChannelId());
        // `tap` answers the top activity that the content intent starts, which here must be the
        // details of job 502.
        Intent target = tap(notification);
        assertEquals(BookingDetailsActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(502L, target.getLongExtra(BookingDetailsActivity.EXTRA_BOOKING_ID, 0));
    }

    /** Job 5: a push that carries data only, with no notification part, is shown and opens the booking's details. */
    @Test
    public void dataOnlyPushIsShown() throws Exception {
        signIn(Profile.PRIVATE, null, ANNA, ANNA_PASSWORD);
        // No notification.title or body extras are put on this intent, so the service gets only
        // data fields and must build the notification from them.
        Robolectric.buildService(PushMessagingService.class, new Intent(FirebaseMessagingService.MESSAGING_EVENT)
                .putExtra("notificationType", "ALLOCATED").putExtra("jobId", "502").putExtra("contactId", "1")
                .putExtra("message_id", "msg-" + UUID.randomUUID())).create().startCommand(0, 1);
        // Exactly one notification is expected, since no other push was received in this test.
        List<Notification> shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(BookingDetailsActivity.class.getName(), tap(shown.get(0)).getComponent().getClassName());
    }

    /** Job 5: the type of a push decides the screen its tap opens: rating, profile, or home. */
    @Test
    public void pushTypeDecidesTheScreenItOpens() throws Exception {
        signIn(Profile.PRIVATE, null, ANNA, ANNA_PASSWORD);
        // DECLINED and CHARGED pushes carry no jobId, so only their type can choose the screen
        // their tap opens.
        assertEquals(RateActivity.class.getName(), tap(receivePush("m1", "COMPLETED", "501", "1")).getComponent().getClassName());
        assertEquals(ProfileActivity.class.getName(), tap(receivePush("m2", "DECLINED", null, "1")).getComponent().getClassName());
        assertEquals(PickupScreenActivity.class.getName(), tap(receivePush("m3", "CHARGED", null, "1")).getComponent().getClassName());
    }

    /** Job 6: a push for the other signed-in profile switches to it and then opens its screen. */
    @Test
    public void pushForOtherProfileSwitchesAccountAndOpensScreen() throws Exception {
        signIn(Profile.PRIVATE, null, ANNA, ANNA_PASSWORD);
        // Signing in the business profile second makes it the current profile while the private
        // one stays signed in. The push below is then for a profile that is not current.
        signIn(Profile.BUSINESS, "1001", "ben@acme.example.com", "ben-pass1");
        Notification notification = receivePush("m4", "ALLOCATED", "502", "1");
        // The content intent is only inspected, not sent, because the switch screen is built by
        // hand from the saved intent.
        Intent switchScreen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushSwitchAccountActivity.class.getName(), switchScreen.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(PushSwitchAccountActivity.class, switchScreen).setup().get();
        // The queue is cleared so that the start checked afterwards can only come from the switch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.findViewById(R.id.button_personal).performClick();
        // The profile switch is asynchronous; the test waits for it before waiting for the
        // follow-up screen.
        waitUntil(() -> inject(LoginManager.class).getCurrentUser().getProfile() == Profile.PRIVATE);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent opened = lastStarted();
        assertEquals(BookingDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(502L, opened.getLongExtra(BookingDetailsActivity.EXTRA_BOOKING_ID, 0));
    }

    /** Job 34: the booking list shows the signed-in user's current and past bookings. */
    @Test
    public void bookingListShowsCurrentAndPastBookings() throws Exception {
        signIn(Profile.PRIVATE, null, ANNA, ANNA_PASSWORD);
        Activity list = Robolectric.buildActivity(BookingListActivity.class, BookingListActivity.intent(app())).setup().get();
        // Only rows in view are laid out, so the Recent heading is looked for first.
        waitForText(list, "Recent");
        ((RecyclerView) list.findViewById(R.id.list_bookings)).scrollToPosition(0);
        // After scrolling to position 0, the Current heading is laid out and becomes visible to
        // `waitForText`.
        waitForText(list, "Current");
    }

    /** Job 3: the newest synced revision of a business account is read back for it after the app restarts. */
    @Test
    public void businessRevisionIsReadBack() throws Exception {
        signIn(Profile.BUSINESS, "1001", "ben@acme.example.com", "ben-pass1");
        LoginManager loginManager = inject(LoginManager.class);
        // The statistic is read through the processor, which keeps it in the strong-reference
        // cache.
        SyncStatistic statistic = ObtainEverythingRequestProcessor.getSyncStatistic(loginManager);
        statistic.setBusinessActive(true);
        statistic.setRevisionOfNewestBooking(5000);
        // The statistic is written for the current account through the login manager.
        loginManager.write(statistic);
        // Evicting the cached instance makes the next `getSyncStatistic` read what was written, as
        // after an app restart.
        StrongReferenceCache.getInstance().removeFromCache(SyncStatistic.KEY);

        SyncStatistic read = ObtainEverythingRequestProcessor.getSyncStatistic(loginManager);
        read.setBusinessActive(true);
        read.setBookingsSynced(true);
        // The revision written before eviction, 5000, must come back from the read copy.
        assertEquals(5000, read.getRevisionOfNewestBooking());
    }

    /** Job 34: scrolling to the end of the list loads the older bookings that the sync left out. */
    @Test
    public void scrollingLoadsMoreBookings() throws Exception {
        signIn(Profile.BUSINESS, "1001", "ben@acme.example.com", "ben-pass1");
        // Eleven bookings are created, more than the ten the first sync is awaited for, so some
        // can be left for paging.
        for (int i = 0; i < 11; i++) {
            createBooking();
        }
        inject(SyncProcessor.class).launchSynchronisation();
        waitUntil(() -> storedCount() >= 10);
        // Remote id 503 must not be stored after the sync alone; it is the booking paging has to
        // bring in.
        assertEquals(null, status(503));
        Activity list = Robolectric.buildActivity(BookingListActivity.class, BookingListActivity.intent(app())).setup().get();
        RecyclerView bookings = list.findViewById(R.id.list_bookings);
        waitUntil(() -> bookings.getAdapter().getItemCount() >= 10);
        // Jumping to the last row and then scrolling far past it makes the list reach its end and
        // ask for more.
        bookings.scrollToPosition(bookings.getAdapter().getItemCount() - 1);
        bookings.scrollBy(0, 10000);
        // Booking 503 appearing as BOOKED shows that the older page was fetched and stored.
        waitUntil(() -> status(503) == BookingStatus.BOOKED);
    }

    /** Job 36: the cancel button, once confirmed, has the server cancel the booking and the app show it cancelled. */
    @Test
    public void cancelBookingFromDetails() throws Exception {
        signIn(Profile.PRIVATE, null, ANNA, ANNA_PASSWORD);
        long id = createBooking();
        // The list screen is opened only so that its sync stores the new booking locally.
        Robolectric.buildActivity(BookingListActivity.class, BookingListActivity.intent(app())).setup();
        waitUntil(() -> status(id) == BookingStatus.BOOKED);
        Activity details = Robolectric.buildActivity(BookingDetailsActivity.class,
                BookingDetailsActivity.notEditable(app(), id)).setup().get();
        // The cancel button turns visible only once the booking is loaded, so clicking earlier
        // would do nothing.
        waitUntil(() -> details.findViewById(R.id.button_cancel).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.button_cancel).performClick();
        // The cancel confirmation is answered; `clickText` waits for the Yes button to show first.
        clickText(details, "Yes");
        waitUntil(() -> status(id) == BookingStatus.CANCELLED);
        // The status is checked on the server too, so the local CANCELLED cannot come from the app
        // alone.
        assertEquals(BookingStatus.CANCELLED, serverBooking(id).getStatus());
        // After cancelling, the details screen starts the pickup map screen; the test waits for
        // that start.
        waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(PickupScreenActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    /** Job 36: a driver search that ended with no driver offers to try again; trying again has the server search anew and the booking is stored booked before any sync. */
    @Test
    public void noDriverFoundThenTryAgain() throws Exception {
        signIn(Profile.PRIVATE, null, ANNA, ANNA_PASSWORD);
        long id = createBooking();
        // The server marks the booking cancelled; once synced, the details screen shows it as no
        // available drivers.
        server.setStatus(id, "cancelled");
        inject(SyncProcessor.class).launchSynchronisation();
        waitUntil(() -> status(id) == BookingStatus.CANCELLED);
        Activity details = Robolectric.buildActivity(BookingDetailsActivity.class,
                BookingDetailsActivity.notEditable(app(), id)).setup().get();
        waitForText(details, app().getString(R.string.no_available_drivers_title));
        // Sync is held here, so a BOOKED status can only come from the try-again call storing the
        // server's answer.
        CountDownLatch syncPaused = holdSync();
        try {
            clickText(details, app().getString(R.string.try_again));
            waitUntil(() -> status(id) == BookingStatus.BOOKED);
        } finally {
            // Counted down in finally, so the sync thread is freed even when the wait fails.
            syncPaused.countDown();
        }
        assertEquals(BookingStatus.BOOKED, serverBooking(id).getStatus());
    }

    /** Job 35: a booking whose driver is on route shows its driver, vehicle and price, the vehicle where it is on the map and the route. */
    @Test
    public void createdBookingDetailsShowDriverAndVehicle() throws Exception {
        signIn(Profile.PRIVATE, null, ANNA, ANNA_PASSWORD);
        // Booking 502 is put on route on the server, and the sync below stores it with its driver
        // and vehicle.
        server.setStatus(502, "on route");
        inject(SyncProcessor.class).launchSynchronisation();
        waitUntil(() -> status(502) == BookingStatus.ON_ROUTE);
        FragmentActivity details = Robolectric.buildActivity(BookingDetailsActivity.class,
                BookingDetailsActivity.notEditable(app(), 502)).setup().get();
        waitForText(details, "Priya Shah");
        // The texts are gathered once the driver name shows; each assertion prints them on
        // failure.
        List<String> texts = shown(details);
        assertTrue(texts.toString(), texts.contains("Skoda Octavia"));
        assertTrue(texts.toString(), texts.contains("LC20 PRM"));
        assertTrue(texts.toString(), texts.contains("Total: £12.28"));
        GoogleMap map = map(details);
        // The route polyline is drawn asynchronously, so the test waits until at least one exists.
        waitUntil(() -> !drawn(map, "polylines").isEmpty());
        boolean vehicleShown = false;
        // The vehicle counts as shown when any marker sits exactly at the expected coordinates;
        // `|=` keeps a match once found.
        for (Marker marker : AppTestCase.<Marker>drawn(map, "markers")) {
            vehicleShown |= marker.getPosition().latitude == 51.508 && marker.getPosition().longitude == -0.11;
        }
        assertTrue(vehicleShown);
    }

    // ---- shared steps ----

    /** Keeps the app's one sync thread busy until the latch is counted down, so no sync stores anything meanwhile. */
    private static CountDownLatch holdSync() throws Exception {
        // The private `scheduler` field is read by reflection and cast to Executor, so this
        // depends on that field's name and type.
        Field scheduler = SyncProcessor.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        CountDownLatch latch = new CountDownLatch(1);
        ((Executor) scheduler.get(inject(SyncProcessor.class))).execute(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so the executor can see that its thread was
                // interrupted.
                Thread.currentThread().interrupt();
            }
        });
        // The caller must count the latch down, normally in finally, or the sync thread stays
        // blocked.
        return latch;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sends a push with a notification title and body to the messaging service and answers a shown
     * notification with TITLE, or null when none has it. A null jobId leaves that extra out, as
     * for push types tied to no booking.
     */
    private static Notification receivePush(String messageId, String type, String jobId, String contactId) {
        Intent push = new Intent(FirebaseMessagingService.MESSAGING_EVENT)
                .putExtra("notification.title", TITLE)
                .putExtra("notification.body", "Booking " + jobId)
                .putExtra("notificationType", type)
                .putExtra("contactId", contactId)
                .putExtra("message_id", messageId);
        if (jobId != null) {
            push.putExtra("jobId", jobId);
        }
        Robolectric.buildService(PushMessagingService.class, push).create().startCommand(0, 1);
        Notification found = null;
        // Keeps the last notification with TITLE in the manager's list order. Because every push
        // here uses the same title, earlier pushes of the same test also match.
        for (Notification shown : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            found = TITLE.equals(shown.extras.getString(Notification.EXTRA_TITLE)) ? shown : found;
        }
        return found;
    }

    /** Taps a notification; answers the screen it opens (the top of its task stack). */
    private static Intent tap(Notification notification) throws Exception {
        // The queue is cleared first so that `lastStarted` sees only what this tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        notification.contentIntent.send();
        // Idling the main looper runs the activity starts that sending the intent posted.
        shadowOf(Looper.getMainLooper()).idle();
        return lastStarted();
    }

    /** The activity started last: the top one of a started task stack. */
    private static Intent lastStarted() {
        // Takes the intent the queue hands out first, then empties the queue so that later reads
        // see only new starts.
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return last;
    }

    /** Pauses the screen until the app counts as in the background, then resumes it. */
    private static void goToBackgroundAndBack(ActivityController<?> screen) {
        screen.pause();
        // Polling `isInBackground` makes sure the resume counts as a return from background.
        waitUntil(() -> ((AndroidBookingApp) app()).isInBackground);
        screen.resume();
    }

    private static void clickText(Activity activity, String text) {
        waitForText(activity, text);
        // `find` searches children from last to first, so among several matches the one added
        // last, such as a dialog button over the screen, wins.
        View view = find(activity.getWindow().getDecorView(), text);
        view.performClick();
        // Idling runs the work the click posted before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // A match needs the exact text and the view's own visibility; the visibility of its
        // parents is not checked here.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static long storedCount() {
        try {
            // SQL errors become unchecked exceptions so these helpers can be called inside
            // `waitUntil` lambdas.
            return inject(BookingDataBaseHelper.class).getBookingDao().queryAllForCurrentAccount().size();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Booking storedBooking(long remoteId) {
        try {
            return inject(BookingDataBaseHelper.class).getBookingDao().queryByRemote(remoteId);
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BookingStatus status(long remoteId) {
        Booking booking = storedBooking(remoteId);
        // A missing booking gives a null status, which lets tests assert that a booking is not
        // stored yet.
        return booking == null ? null : booking.getStatus();
    }

    private static List<Intent> listenForDataUpdates() {
        List<Intent> updates = new ArrayList<>();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The list fills as broadcasts arrive; callers read it only after waiting on the
                // stored state.
                updates.add(intent);
            }
        }, new IntentFilter("com.magenta.booking.android.action.data_updated"));
        return updates;
    }

    private static void waitForText(Activity activity, String text) {
        try {
            waitUntil(() -> shown(activity).contains(text));
        } catch (AssertionError e) {
            // Rethrown with every visible text, so a failure shows what the screen held.
            throw new AssertionError("\"" + text + "\" not among " + shown(activity));
        }
    }

    /** The texts of the shown TextViews of a screen, in layout order. */
    private static List<String> shown(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so views without text never show up in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
