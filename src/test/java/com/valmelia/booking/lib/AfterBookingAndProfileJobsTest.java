/*
 * Runs the screens used after a booking and on the profile end to end under Robolectric: return
 * and edited bookings, ratings, e-mailed receipts, the profile view, profile editing and password
 * changes. Each test signs in, gets bookings into the local database through the booking list, and
 * drives the screens. It then checks the server, the database or the views, polling with the
 * inherited waitFor. startedBy takes each started intent off its activity's list, so a screen is
 * followed only once. click uses the shared lastClick to keep taps apart, and SERIAL supplies new
 * e-mail addresses and phone numbers.
 */
package com.valmelia.booking.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.EchoStatus;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenActivity;
import com.valmelia.booking.lib.ui.activities.booking.rating.RateActivity;
import com.valmelia.booking.lib.ui.activities.booking.receipt.ReceiptActivity;
import com.valmelia.booking.lib.ui.activities.bookinglist.BookingListActivity;
import com.valmelia.booking.lib.ui.activities.profile.browser.ProfileActivity;
import com.valmelia.booking.lib.ui.activities.profile.editor.ProfileEditorActivity;
import com.valmelia.booking.lib.ui.activities.profile.newpassword.NewPasswordActivity;
import com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation.PasswordConfirmationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AfterBookingAndProfileJobsTest extends ConfirmScreenTestCase {

    /**
     * The clock seed plus increments give addresses and phones that earlier registrations have not
     * used.
     */
    private static final AtomicInteger SERIAL = new AtomicInteger((int) (System.nanoTime() % 5000));

    /** Job 37: a return of a completed booking opens the confirm screen with its stops reversed and books it anew. */
    @Test
    public void job37ReturnBookingIsBookedWithStopsReversed() throws Exception {
        signInAnna();
        Activity details = openBooking(501);
        // Otherwise the rating screen would be the next started screen, ahead of the confirm
        // screen that the option starts.
        skipRating(details, 501);
        option(details, R.id.button_return_booking);
        // A return opens BookingDetailsActivity again, this time as the confirm screen for the new
        // draft.
        Intent confirmIntent = startedBy(details, BookingDetailsActivity.class);
        Booking draft = confirmIntent.getParcelableExtra(BookingDetailsActivity.EXTRA_BOOKING);
        // The draft has no remote id yet, because it is a new booking and not the completed one.
        assertNull(draft.getRemoteId());
        // With the stops reversed, the Paddington address is now the first stop.
        assertEquals("Paddington Station, Praed Street, London W2 1HQ", draft.getStops().get(0).getAddress());

        // confirm books the draft and returns the booking with the id the server gave it.
        Booking created = confirm(confirmIntent);
        Booking onServer = serverBooking(created.getRemoteId());
        assertEquals(BookingStatus.BOOKED, onServer.getStatus());
        assertEquals("Paddington Station, Praed Street, London W2 1HQ", onServer.getPickupStop().getAddress());
        // Handing the confirm screen's result back is what makes the details screen finish.
        shadowOf(details).receiveResult(confirmIntent, Activity.RESULT_OK, new Intent().putExtra("data", (android.os.Parcelable) created));
        assertTrue(details.isFinishing());
    }

    /** Job 37: a booked booking that a driver has accepted opens in the editor, and the notes changed there are saved to it on the server. */
    @Test
    public void job37EditedBookingIsSaved() throws Exception {
        signInAnna();
        long id = createBooking();
        // The driver's acceptance is recorded on the server before the screen opens.
        server.acceptBooking(id, 1);
        Activity details = openBooking(id);
        waitUntil(() -> stored(id).getEchoStatus() == EchoStatus.ACCEPTED, 40); // the screen asks for the vehicle every 10 s
        option(details, R.id.button_edit_booking);
        Intent editIntent = startedBy(details, BookingDetailsActivity.class);
        // Paused so that the editor, which lays itself out on every frame, lets the main looper go
        // idle.
        ShadowChoreographer.setPaused(true);
        // The controller is kept so that the editor can be torn down with its state saved further
        // below.
        ActivityController<BookingDetailsActivity> editing = Robolectric.buildActivity(BookingDetailsActivity.class, editIntent).setup();
        Activity editor = editing.get();
        waitForFare(editor);
        click(editor.findViewById(R.id.add_note));
        Activity notes = next(editor);
        this.<EditText>view(notes, R.id.edit_text).setText("Gate code 1234");
        notes.findViewById(R.id.action_save).performClick();
        returnResult(notes, editor);
        // Back asks whether to drop the change; after a rotation, "No" still answers and keeps the editor.
        editor.onBackPressed();
        // The discard question is up once its No button exists.
        waitFor(() -> editor.findViewById(R.id.action_no) != null);
        Bundle saved = new Bundle();
        // The rotation is simulated by saving the state, destroying the activity, and then
        // building a new one from the same intent and that state.
        editing.saveInstanceState(saved).pause().stop().destroy();
        Activity rotated = Robolectric.buildActivity(BookingDetailsActivity.class, editIntent).setup(saved).get();
        click(rotated.findViewById(R.id.action_no));
        waitFor(() -> rotated.findViewById(R.id.action_no) == null);
        assertFalse(rotated.isFinishing());

        // This confirm takes the activity rather than an intent; the saved booking keeps its id.
        assertEquals(id, (long) confirm(rotated).getRemoteId());
        assertEquals("Gate code 1234", serverBooking(id).getAdditionalInstructions());
    }

    /** Job 37: a booking the driver already has can't be edited: the screen says so and opens no editor. */
    @Test
    public void allocatedBookingCannotBeEdited() throws Exception {
        signInAnna();
        // Booking 502 is one that the driver already has.
        Activity details = openBooking(502);
        option(details, R.id.button_edit_booking);
        waitFor(() -> shown(details).contains("This booking cannot be edited."));
        // Null means that no screen was started.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** Job 38: the stars for the rating questions and the comment reach the server; the screen closes. */
    @Test
    public void job38RatingReachesServer() throws Exception {
        signInAnna();
        Activity details = openBooking(501);
        // The rating screen opens by itself for the unrated booking, so it is followed rather than
        // built.
        RateActivity rate = (RateActivity) follow(details, RateActivity.class);
        // The rating bar exists only once the survey pages are loaded.
        waitFor(() -> ratingBar(rate) != null);
        stars(ratingBar(rate), 4);
        click(rate.findViewById(R.id.button_next));
        // The second rating must go on the second page, so the test waits for the pager to get
        // there first.
        waitFor(() -> currentPage(rate) == 1);
        stars(ratingBar(rate), 5);
        click(rate.findViewById(R.id.button_next));
        // This page gets no stars, and the survey below holds only the two rated answers.
        click(rate.findViewById(R.id.button_next));
        // Submit appears on the last page, which also holds the comment field.
        waitFor(() -> rate.findViewById(R.id.edit_comment) != null && rate.findViewById(R.id.button_submit).isShown());
        ((EditText) rate.findViewById(R.id.edit_comment)).setText("Smooth ride");
        click(rate.findViewById(R.id.button_submit));
        waitFor(rate::isFinishing);

        JsonObject survey = server.survey(501);
        assertEquals("Smooth ride", survey.get("comment").getAsString());
        JsonArray answers = survey.getAsJsonArray("questions");
        // Answers come in page order: 4 stars for the first question and 5 for the second.
        assertEquals(2, answers.size());
        assertEquals("How was your driver?", answers.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(4, answers.get(0).getAsJsonObject().get("rating").getAsInt());
        assertEquals(5, answers.get(1).getAsJsonObject().get("rating").getAsInt());
    }

    /** Job 38: submit stays off until a star or a comment is given; a blank comment doesn't count. */
    @Test
    public void ratingNeedsStarsOrComment() throws Exception {
        signInAnna();
        // Called only so that booking 501 is stored locally; the rating screen is then built
        // directly.
        openBooking(501);
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, RateActivity.intent(app(), 501)).setup().get();
        waitFor(() -> ratingBar(rate) != null);
        // Three taps on Next pass every question without stars and reach the comment page.
        for (int i = 0; i < 3; i++) {
            click(rate.findViewById(R.id.button_next));
        }
        waitFor(() -> rate.findViewById(R.id.edit_comment) != null && rate.findViewById(R.id.button_submit).isShown());
        View submit = rate.findViewById(R.id.button_submit);
        assertFalse(submit.isEnabled());
        ((EditText) rate.findViewById(R.id.edit_comment)).setText("   ");
        assertFalse(submit.isEnabled());
        ((EditText) rate.findViewById(R.id.edit_comment)).setText("Fine");
        assertTrue(submit.isEnabled());
    }

    /** Job 39: the receipt of a completed booking goes to the e-mail address the user gives. */
    @Test
    public void job39ReceiptByEmail() throws Exception {
        signInAnna();
        Activity details = openBooking(501);
        skipRating(details, 501);
        option(details, R.id.button_send_receipt);
        Activity receipt = follow(details, ReceiptActivity.class);
        // The field starts out holding the signed-in user's address.
        assertEquals("anna@example.com", text(receipt, R.id.edit_email));
        type(receipt, R.id.edit_email, "receipts" + SERIAL.incrementAndGet() + "@example.com");
        // Read back from the field so that the assertions compare exactly what it holds.
        String email = text(receipt, R.id.edit_email);
        click(receipt.findViewById(R.id.button_send_receipt));
        waitFor(receipt::isFinishing);
        // The server records the address the receipt went to and the message it sent.
        assertEquals(email, server.receiptEmail(501));
        assertTrue(server.lastMessageTo(email).startsWith("Receipt for booking #501"));
    }

    /** Job 39: an invalid e-mail address shows its message and nothing is sent. */
    @Test
    public void receiptRefusesInvalidEmail() throws Exception {
        signInAnna();
        Activity receipt = Robolectric.buildActivity(ReceiptActivity.class,
                ReceiptActivity.intent(app(), "anna@example.com", 501, true)).setup().get();
        // An address with no dot after the @, which is refused; nothing is sent to it.
        type(receipt, R.id.edit_email, "anna@example");
        click(receipt.findViewById(R.id.button_send_receipt));
        waitFor(() -> "Please enter a valid email address".equals(text(receipt, R.id.information)));
        assertFalse(receipt.isFinishing());
        assertNull(server.lastMessageTo("anna@example"));
    }

    /** Job 40: the profile shows the user's details, favourites, card and loyalty card. */
    @Test
    public void job40ProfileShowsUserDetailsFavouritesCardsAndLoyaltyCard() throws Exception {
        signInAnna();
        com.valmelia.booking.lib.store.database.BookingDataBaseHelper db =
                inject(com.valmelia.booking.lib.store.database.BookingDataBaseHelper.class);
        // Waits until the sync started at sign-in has stored a loyalty card for the profile to
        // show; getDao throws a checked SQLException, which the lambda has to wrap.
        waitFor(() -> {
            try {
                return db.getDao(com.valmelia.booking.lib.model.LoyaltyCard.class).countOf() > 0;
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException(e);
            }
        });
        Activity profile = openProfile(ProfileActivity.intent(app()));
        // shown is a list of whole texts, so contains needs an exact match for Home and Valmelia
        // Miles, while the card digits are searched in the list's string form, where 1111 may be
        // part of a longer text.
        waitFor(() -> shown(profile).contains("Home") && shown(profile).toString().contains("1111")
                && shown(profile).contains("Valmelia Miles"));
        assertEquals("Anna", text(profile, R.id.text_first_name));
        assertEquals("Private", text(profile, R.id.text_last_name));
        assertEquals("anna@example.com", text(profile, R.id.text_email));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.loyalty_card_container).getVisibility());
    }

    /** Job 40: opened for a declined card, the profile marks that card. */
    @Test
    public void profileMarksInvalidCard() throws Exception {
        signInAnna();
        Activity profile = openProfile(ProfileActivity.intent(app(), "41"));
        ViewGroup cards = profile.findViewById(R.id.credit_cards_container);
        waitFor(() -> cards.getChildCount() == 1);
        // getColor resolves the colour resource to the ARGB value that the text view reports.
        int red = profile.getResources().getColor(R.color.reddish);
        waitFor(() -> cardNumberColour(cards) == red);
    }

    /** Job 41: a personal user's new name and phone reach the server and show in the profile and the drawer. */
    @Test
    public void job41EditedProfileReachesServerAndShows() throws Exception {
        String email = newEmail("example.com");
        // A fresh personal account, so changing its name and phone leaves the users of other tests
        // untouched.
        registerPersonal(email, newPhone(), "first-pass1");
        signIn(Profile.PRIVATE, null, email, "first-pass1");
        Activity profile = openProfile(ProfileActivity.intent(app()));
        // For a personal user, the option opens the editor directly.
        Intent editorIntent = profileOption(profile, ProfileEditorActivity.class);
        Activity editor = Robolectric.buildActivity(ProfileEditorActivity.class, editorIntent).setup().get();
        waitFor(() -> text(editor, R.id.profile_name).equals("Petra Personal"));
        // For example, SERIAL 57 gives 7400000057.
        String phone = "7400" + String.format("%06d", SERIAL.incrementAndGet());
        type(editor, R.id.profile_name, "Petra Newname");
        type(editor, R.id.profile_phone, phone);
        click(editor.findViewById(R.id.action_save));
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Robolectric doesn't pass results between activities that were built separately, so the
        // result is handed to the profile by hand.
        shadowOf(profile).receiveResult(editorIntent, Activity.RESULT_OK, null);
        waitFor(() -> "Newname".equals(text(profile, R.id.text_last_name)));
        Activity home = Robolectric.buildActivity(PickupScreenActivity.class, PickupScreenActivity.intent(app())).setup().get();
        // A new home screen must show the new surname as well.
        waitFor(() -> "Newname".equals(text(home, R.id.text_last_name)));
        // A fresh login request reads the account back from the server rather than from the local
        // database.
        com.valmelia.booking.lib.model.Everything everything = inject(WsClient.class).loginRequest(
                inject(LoginManager.class).getCurrentUser().getAuthenticationInfo(), false);
        assertEquals("Petra Newname", everything.getContact().getFullName());
        // Only the end of the number is compared, so any prefix that the server puts before it is
        // allowed.
        assertTrue(everything.getContact().getAnyValidPhone().endsWith(phone));
    }

    /** Job 41: a business user confirms the password before editing; a wrong one is refused. */
    @Test
    public void businessEditNeedsPassword() throws Exception {
        String email = newEmail("acme.example.com");
        registerBusiness(email, newPhone(), "first-pass1");
        signIn(Profile.BUSINESS, "1001", email, "first-pass1");
        Activity profile = openProfile(ProfileActivity.intent(app()));
        // For a business user, the same option leads to password confirmation first.
        Intent confirmIntent = profileOption(profile, PasswordConfirmationActivity.class);
        Activity confirm = Robolectric.buildActivity(PasswordConfirmationActivity.class, confirmIntent).setup().get();
        type(confirm, R.id.password, "wrong-pass1");
        click(confirm.findViewById(R.id.action_done));
        // A wrong password keeps the screen open and shows its message.
        waitFor(() -> "Wrong password".equals(text(confirm, R.id.information)));
        assertFalse(confirm.isFinishing());

        type(confirm, R.id.password, "first-pass1");
        click(confirm.findViewById(R.id.action_done));
        waitFor(confirm::isFinishing);
        // Passes on whatever result the confirmation screen set; with the right password, the
        // profile then starts the editor, as checked next.
        shadowOf(profile).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), null);
        startedBy(profile, ProfileEditorActivity.class);
    }

    /** Job 41: an empty name and a phone that isn't a mobile are refused with their messages. */
    @Test
    public void profileEditorRefusesBadNameAndPhone() throws Exception {
        String email = newEmail("example.com");
        registerPersonal(email, newPhone(), "first-pass1");
        signIn(Profile.PRIVATE, null, email, "first-pass1");
        Activity editor = Robolectric.buildActivity(ProfileEditorActivity.class, ProfileEditorActivity.intent(app())).setup().get();
        waitFor(() -> text(editor, R.id.profile_name).equals("Petra Personal"));
        type(editor, R.id.profile_name, "");
        click(editor.findViewById(R.id.action_save));
        waitFor(() -> "Please enter your name".equals(text(editor, R.id.information)));
        type(editor, R.id.profile_name, "Petra Personal");
        // A number that the editor refuses because it is not a mobile number.
        type(editor, R.id.profile_phone, "2079460000");
        click(editor.findViewById(R.id.action_save));
        waitFor(() -> editor.getString(R.string.error_p_phone_inappropriate).equals(text(editor, R.id.information)));
        assertFalse(editor.isFinishing());
    }

    /** Job 42: after a change only the new password signs in. */
    @Test
    public void job42NewPasswordReplacesOld() throws Exception {
        String email = newEmail("example.com");
        registerPersonal(email, newPhone(), "first-pass1");
        signIn(Profile.PRIVATE, null, email, "first-pass1");
        Activity newPassword = openNewPassword();
        type(newPassword, R.id.password, "second-pass2");
        click(newPassword.findViewById(R.id.action_save));
        waitFor(newPassword::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(newPassword).getResultCode());

        // The old password must now fail, and signIn is expected to throw CommunicationException.
        assertSignInFails(email, "first-pass1");
        signIn(Profile.PRIVATE, null, email, "second-pass2");
        assertEquals(email, inject(LoginManager.class).getCurrentUser().getEmail());
    }

    /** Job 42: the old password again, or one too short, is refused with its message. */
    @Test
    public void newPasswordRefusesOldAndShortOnes() throws Exception {
        String email = newEmail("example.com");
        registerPersonal(email, newPhone(), "first-pass1");
        signIn(Profile.PRIVATE, null, email, "first-pass1");
        Activity newPassword = openNewPassword();
        type(newPassword, R.id.password, "first-pass1");
        click(newPassword.findViewById(R.id.action_save));
        waitFor(() -> "The new password must differ from the old one".equals(text(newPassword, R.id.information)));
        type(newPassword, R.id.password, "abc");
        click(newPassword.findViewById(R.id.action_save));
        waitFor(() -> "The password must be 6 to 12 characters long".equals(text(newPassword, R.id.information)));
        assertFalse(newPassword.isFinishing());
        // Both attempts were refused, so the first password still signs in.
        signIn(Profile.PRIVATE, null, email, "first-pass1");
    }

    // ---- shared steps ----

    private static long lastClick;

    /** Taps the view; the app's buttons drop a second tap within half a second, so a user's next tap comes later. */
    private static void click(View view) {
        // Waiting 600 ms leaves a margin over the half second in which buttons ignore a tap;
        // lastClick starts at 0, so the first tap is not delayed.
        waitFor(() -> System.currentTimeMillis() - lastClick > 600);
        view.performClick();
        // Set after the tap, so the gap is measured from the last tap made.
        lastClick = System.currentTimeMillis();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in and syncs, as the sign-in screen does. */
    private static void signInAnna() throws Exception {
        // The sync that the sign-in screen would start is launched by hand right after this.
        signIn(Profile.PRIVATE, null, "anna@example.com", "anna-pass1");
        ((AndroidBookingApp) app()).getSyncProcessor().launchSynchronisation();
    }

    /** Opens the booking list (which syncs), then the details of the booking, as a tap in the list does. */
    private static Activity openBooking(long id) {
        // The list is built only for the sync it starts.
        org.robolectric.android.controller.ActivityController<BookingListActivity> list =
                Robolectric.buildActivity(BookingListActivity.class, BookingListActivity.intent(app())).setup();
        // Polled until the booking is in the local database.
        waitFor(() -> stored(id) != null);
        // The list is torn down once it has done its part.
        list.pause().stop().destroy();
        // notEditable builds the same intent that a tap in the list would.
        return Robolectric.buildActivity(BookingDetailsActivity.class, BookingDetailsActivity.notEditable(app(), id)).setup().get();
    }

    private static Booking stored(long id) {
        try {
            // SQLException is checked, so it is wrapped here to let callers and lambdas use this
            // method.
            return inject(BookingDataBaseHelper.class).getBookingDao().queryByRemote(id);
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rating screen opens by itself for a completed booking not rated yet (job 38's test rates it); the user skips it. */
    private static void skipRating(Activity details, long id) {
        // Once the booking is rated, the rating screen doesn't open, so this works whether or not
        // the rating test ran first.
        if (stored(id).hasRatingAnswers()) {
            return;
        }
        // The rating screen starts after the details have loaded, so the test waits for it.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent rating = shadowOf(details).getNextStartedActivity();
        assertEquals(RateActivity.class.getName(), rating.getComponent().getClassName());
        // A cancelled result stands for the user skipping the rating.
        shadowOf(details).receiveResult(rating, Activity.RESULT_CANCELED, null);
    }

    /** Opens the booking's options from the toolbar and taps one. */
    private static void option(Activity details, int button) {
        // Stops appear once the booking is shown, and only then is the options menu opened.
        waitFor(() -> ((ViewGroup) details.findViewById(R.id.stops)).getChildCount() > 0);
        // Robolectric's clickMenuItem taps the toolbar item with this id.
        shadowOf(details).clickMenuItem(R.id.action_more);
        // Waits until the option is visible on screen, not just present in the view tree.
        waitFor(() -> details.findViewById(button) != null && details.findViewById(button).isShown());
        click(details.findViewById(button));
        waitFor(() -> true);
    }

    /** Confirms the booking on the confirm screen, which lays itself out on every frame; answers the booking it hands back. */
    private static Booking confirm(Intent confirmIntent) {
        // Paused for the same reason as in the edit test: the screen lays itself out on every
        // frame.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Activity screen = Robolectric.buildActivity(BookingDetailsActivity.class, confirmIntent).setup().get();
        TextView button = screen.findViewById(R.id.action_confirm);
        // The test waits for the button to be enabled and for its drawn label to contain " for "
        // before tapping it.
        waitFor(() -> button.isEnabled() && drawnText(button).contains(" for "));
        click(button);
        waitFor(screen::isFinishing);
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The booking comes back under the extra key data, with its server id set.
        Booking booking = shadow.getResultIntent().getParcelableExtra("data");
        assertNotNull(booking.getRemoteId());
        return booking;
    }

    private static RatingBar ratingBar(RateActivity rate) {
        android.support.v4.view.ViewPager pager = rate.findViewById(R.id.view_pager);
        // Null while the survey isn't loaded yet, so waitFor can keep polling.
        if (pager.getAdapter() == null) {
            return null;
        }
        android.support.v4.app.Fragment page = ((RateActivity.SurveyAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // Also null until the page's fragment has a view.
        return page.getView() == null ? null : page.getView().findViewById(R.id.rating_bar);
    }

    private static int currentPage(RateActivity rate) {
        return ((android.support.v4.view.ViewPager) rate.findViewById(R.id.view_pager)).getCurrentItem();
    }

    /** Gives the stars with the arrow key, as a user does from the keyboard. */
    private static void stars(RatingBar bar, int count) {
        for (int i = 0; i < count; i++) {
            // Each right-arrow press adds one star to a bar that has none yet, so four presses
            // give a rating of 4, as asserted below.
            bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        assertEquals(count, (int) bar.getRating());
    }

    private static Activity openProfile(Intent intent) {
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** Opens the profile's options and taps "edit profile"; answers the screen it starts. */
    private static Intent profileOption(Activity profile, Class<? extends Activity> next) {
        // Opens the options menu; the edit option there then starts a screen that depends on the
        // user's profile type.
        shadowOf(profile).clickMenuItem(R.id.action_more);
        waitFor(() -> profile.findViewById(R.id.button_edit_profile) != null);
        click(profile.findViewById(R.id.button_edit_profile));
        // Checks that the started screen has the expected type and answers its intent.
        return startedBy(profile, next);
    }

    private static int cardNumberColour(ViewGroup cards) {
        List<TextView> texts = new ArrayList<>();
        collect(cards, texts);
        for (TextView text : texts) {
            // The first text holding the card digits gives the colour; the method returns 0 when
            // no text holds them.
            if (text.getText().toString().contains("1111")) {
                return text.getCurrentTextColor();
            }
        }
        return 0;
    }

    private static Activity openNewPassword() {
        // The new-password screen is reached from the profile editor.
        Activity editor = Robolectric.buildActivity(ProfileEditorActivity.class, ProfileEditorActivity.intent(app())).setup().get();
        click(editor.findViewById(R.id.change_password));
        return follow(editor, NewPasswordActivity.class);
    }

    private static void assertSignInFails(String email, String password) {
        try {
            signIn(Profile.PRIVATE, null, email, password);
            // fail throws an AssertionError, which is an Error that the catch below doesn't take,
            // so a successful sign-in fails the test.
            fail("signed in with " + password);
        } catch (Exception expected) {
            // Any exception other than CommunicationException fails this assertion.
            assertTrue(expected instanceof com.valmelia.booking.lib.exception.CommunicationException);
        }
    }

    private static String newEmail(String domain) {
        return "rate" + SERIAL.incrementAndGet() + "@" + domain;
    }

    private static String newPhone() {
        // For example, SERIAL 59 gives +447400000059.
        return "+447400" + String.format("%06d", SERIAL.incrementAndGet());
    }

    private static Intent startedBy(Activity from, Class<? extends Activity> type) {
        // Polls with peek, then takes the intent off the list with getNext, so the same screen
        // can't be found twice.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Activity follow(Activity from, Class<? extends Activity> type) {
        // Opens the started screen with its own intent and runs it through setup to the resumed
        // state.
        return Robolectric.buildActivity(type, startedBy(from, type)).setup().get();
    }

    /** The texts of the shown views of the screen. */
    private static List<String> shown(Activity activity) {
        List<TextView> views = new ArrayList<>();
        // Starting at the decor view means the whole content of the window is searched.
        collect(activity.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            // isShown is false if the view or any of its ancestors is hidden, so texts on hidden
            // options don't count.
            if (view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private static void collect(View view, List<TextView> into) {
        // EditText and Button extend TextView, so they are collected as well.
        if (view instanceof TextView) {
            into.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            // Walks the tree depth first, in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
