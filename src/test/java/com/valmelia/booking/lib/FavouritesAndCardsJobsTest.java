/*
 * Robolectric tests that drive the profile's favourite addresses, the payment cards, the add-card
 * form (typed and scanned), the loyalty card and the About screen, then check the outcome on the
 * test server by posting to its HTTP endpoints. Each flow signs in, builds one activity at a time,
 * and follows the intents it starts with follow or pickAddress. Because each activity is built on
 * its own, a child's result is handed back to its parent by hand through receiveResult. That needs
 * the intent recorded in editorIntent or cardIntent, so follow must run before the matching
 * receiveResult. Server checks re-read the whole account state through everything/get each time,
 * and tests that add a card remove it again through deleteCardOnServer.
 */
package com.valmelia.booking.lib;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.about.AboutActivity;
import com.valmelia.booking.lib.ui.activities.account.addcreditcard.AddCreditCardActivity;
import com.valmelia.booking.lib.ui.activities.booking.address.AddressActivity;
import com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorActivity;
import com.valmelia.booking.lib.ui.activities.booking.address.search.SearchNewAddressesActivity;
import com.valmelia.booking.lib.ui.activities.booking.loyaltycard.LoyaltyCardInfoActivity;
import com.valmelia.booking.lib.ui.activities.profile.browser.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.card.payment.CardIOActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every server read and the cleanup session authenticate with EMAIL and PASSWORD, the same
 * credentials the app signs in with, so what the app saves is what the checks see.
 */
public class FavouritesAndCardsJobsTest extends AppTestCase {

    private static final String EMAIL = "anna@example.com";
    private static final String PASSWORD = "anna-pass1";
    /**
     * Starts from the clock modulo 10000 and is incremented per use, so names such as "Gym 1234"
     * differ between calls and are unlikely to match a favourite already on the server, such as
     * Home.
     */
    private static final AtomicInteger SERIAL = new AtomicInteger((int) (System.nanoTime() % 10000));

    // ---- job 43: favourite addresses ----

    /** Job 43: a favourite added, edited and deleted in the profile reaches the server and shows in the profile and the address picker. */
    @Test
    public void favouriteIsAddedEditedAndDeleted() throws Exception {
        Activity profile = openProfile();
        String name = "Gym " + SERIAL.incrementAndGet();
        // Clicking the add-new row starts the editor; follow records the intent so the editor's
        // answer can be delivered back at receiveResult below.
        Activity editor = follow(profile, withText(favourites(profile), profile.getString(R.string.add_new_favorite)),
                FavoriteEditorActivity.class);
        type(editor, R.id.name, name);
        pickAddress(editor, "Tower of London");
        // save waits for the editor to finish with RESULT_OK, so by the next line the server
        // should already hold the new favourite.
        Intent result = save(editor);
        // serverFavourite matches the alias exactly and returns the entry's JSON, whose details
        // field holds the full address the search result gave.
        JsonObject onServer = serverFavourite(name);
        assertEquals("Tower of London, London EC3N 4AB", onServer.get("details").getAsString());
        // The editor was built separately, so its result reaches the profile only when handed over
        // here with the recorded intent.
        shadowOf(profile).receiveResult(editorIntent, Activity.RESULT_OK, result);
        waitUntil(() -> shows(favourites(profile), name));

        // A separate address picker, built with no booking and no stop, must list the same
        // favourite, showing that it reached local storage as well as the profile list.
        Activity picker = Robolectric.buildActivity(AddressActivity.class,
                AddressActivity.intent(profile, null, null, 0, false)).setup().get();
        waitUntil(() -> shows(picker.findViewById(R.id.list_favorites), name));

        // Clicking the row's clickable view opens the editor prefilled; the name check on the next
        // line proves it loaded the existing favourite.
        editor = follow(profile, rowOf(favourites(profile), name).findViewById(R.id.clickable_view), FavoriteEditorActivity.class);
        assertEquals(name, text(editor, R.id.name));
        type(editor, R.id.name, name + " Club");
        pickAddress(editor, "Shard");
        shadowOf(profile).receiveResult(editorIntent, Activity.RESULT_OK, save(editor));
        assertEquals("The Shard, 32 London Bridge Street, London SE1 9SG", serverFavourite(name + " Club").get("details").getAsString());
        // The rename replaced the entry instead of adding a second one, so the old alias is gone
        // from the server.
        assertNull(serverFavourite(name));
        waitUntil(() -> shows(favourites(profile), name + " Club"));

        rowOf(favourites(profile), name + " Club").findViewById(R.id.delete_button).performClick();
        waitUntil(() -> !shows(favourites(profile), name + " Club"));
        assertNull(serverFavourite(name + " Club"));
        // Deleting one favourite leaves the others, such as Home from the account's own data, on
        // the server.
        assertNotNull(serverFavourite("Home"));
    }

    /** Job 43: a name that a favourite already has shows the duplicate message and nothing reaches the server. */
    @Test
    public void duplicateFavouriteNameShowsMessage() throws Exception {
        Activity profile = openProfile();
        Activity editor = follow(profile, withText(favourites(profile), profile.getString(R.string.add_new_favorite)),
                FavoriteEditorActivity.class);
        type(editor, R.id.name, "Home");
        pickAddress(editor, "Tower of London");
        // Clicks save directly instead of calling save, because save would wait for the editor to
        // finish, which a rejected duplicate never does.
        editor.findViewById(R.id.action_set).performClick();
        // The message is set some time after the click, so this waits for any text before
        // comparing it with the formatted duplicate message.
        waitUntil(() -> text(editor, R.id.information).length() > 0);
        assertEquals(editor.getString(R.string.error_duplicate_favorite, "Home"), text(editor, R.id.information));
        assertFalse(editor.isFinishing());
        // Home still has its original details, so the rejected edit did not overwrite it on the
        // server.
        assertEquals("221B Baker Street, London NW1 6XE", serverFavourite("Home").get("details").getAsString());
    }

    // ---- job 44: payment methods in the profile ----

    /** Job 44: the card chosen in the profile becomes the default on the server; deleted, it leaves the server and the list. */
    @Test
    public void defaultCardIsSavedAndDeletedCardLeavesList() throws Exception {
        Activity profile = openProfile();
        profile.findViewById(R.id.add_credit_card).performClick();
        // Passes null because the add button was already clicked; follow then only waits for the
        // started AddCreditCardActivity and records its intent.
        Activity adder = follow(profile, null, AddCreditCardActivity.class);
        enterCard(adder, "5555555555554444", "1230", "123");
        adder.findViewById(R.id.button_save_cc).performClick();
        waitUntil(adder::isFinishing);
        // serverCard skips card 41, so this finds the card just added even if another card shares
        // the last digits.
        long added = serverCard("4444").get("id").getAsLong();
        shadowOf(profile).receiveResult(cardIntent, Activity.RESULT_OK, shadowOf(adder).getResultIntent());
        waitUntil(() -> hasCardRow(profile, "4444"));

        cardRow(profile, "4444").findViewById(R.id.clickable_view).performClick();
        // Choosing the row makes the app send the new default to the server; this waits until the
        // server reports the added card's id.
        waitUntil(() -> added == serverDefaultCardId());
        waitUntil(() -> cardRow(profile, "4444").findViewById(R.id.selected_flag).getVisibility() == View.VISIBLE);
        // The choice must also switch the app's default payment type to CREDIT and its stored
        // default card to the same remote id.
        assertEquals(PaymentType.CREDIT, BookingBusinessLogic.getDefaultPaymentType());
        assertEquals(Long.valueOf(added), inject(CreditCardManager.class).getDefaultCreditCard().getRemoteId());

        cardRow(profile, "4444").findViewById(R.id.delete_button).performClick();
        waitUntil(() -> !hasCardRow(profile, "4444"));
        assertNull(serverCard("4444"));
        assertNull(inject(CreditCardManager.class).getCreditCard(added));
        // After the default card is deleted, the server reports card 41 as the default again.
        assertEquals(41, serverDefaultCardId());
    }

    // ---- job 45: add a credit card ----

    /** Job 45: a card typed into the form reaches the server, is stored and becomes the default. */
    @Test
    public void typedCardIsAddedAndStored() throws Exception {
        // Signs in before opening the profile so the card is added for this account.
        signInAnna();
        Activity profile = openProfile();
        profile.findViewById(R.id.add_credit_card).performClick();
        Activity adder = follow(profile, null, AddCreditCardActivity.class);
        enterCard(adder, "4012888888881881", "1131", "321");
        // enterCard keys in the digits one at a time, and the field's formatting groups them by
        // four: "4012888888881881" shows as "4012 8888 8888 1881", and "1131" shows as "11/31".
        assertEquals("4012 8888 8888 1881", text(adder, R.id.edit_cc_number));
        assertEquals("11/31", text(adder, R.id.edit_cc_expiry_date));
        assertTrue(adder.findViewById(R.id.button_save_cc).isEnabled());
        adder.findViewById(R.id.button_save_cc).performClick();
        waitUntil(adder::isFinishing);

        JsonObject card = serverCard("1881");
        // The server keeps the expiry as month, space and four-digit year, so 11/31 arrives as "11
        // 2031".
        assertEquals("11 2031", card.get("date").getAsString());
        CreditCard stored = inject(CreditCardManager.class).getDefaultCreditCard();
        // The card stored locally as the default carries the server's id as its remote id.
        assertEquals(card.get("id").getAsLong(), (long) stored.getRemoteId());
        shadowOf(profile).receiveResult(cardIntent, Activity.RESULT_OK, shadowOf(adder).getResultIntent());
        waitUntil(() -> hasCardRow(profile, "1881"));
        // Removes the card and restores card 41 as the default, so later tests start from the same
        // cards.
        deleteCardOnServer(card.get("id").getAsLong());
    }

    /** Job 45: card.io's scan result fills the number and expiry; the card then saves. */
    @Test
    public void scannedCardFillsTheForm() throws Exception {
        signInAnna();
        Activity adder = Robolectric.buildActivity(AddCreditCardActivity.class,
                AddCreditCardActivity.intent(RuntimeEnvironment.getApplication(), false, false)).setup().get();
        // Grants the camera permission before the click so the scan button goes on to start
        // card.io's activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        adder.findViewById(R.id.button_scan_cc).performClick();
        Intent scan = shadowOf(adder).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
        // A card.io result with number "4111111111111111", expiry month 7 and year 2032, and no
        // CVV, postal code or holder name, as if the scanner had read it.
        io.card.payment.CreditCard scanned = new io.card.payment.CreditCard("4111111111111111", 7, 2032, null, null, null);
        shadowOf(adder).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, scanned));
        assertEquals("4111 1111 1111 1111", text(adder, R.id.edit_cc_number));
        // Month 7 is padded to "07" and 2032 is cut to "32", giving "07/32".
        assertEquals("07/32", text(adder, R.id.edit_cc_expiry_date));
        type(adder, R.id.edit_cc_cvv, "456");
        adder.findViewById(R.id.button_save_cc).performClick();
        waitUntil(adder::isFinishing);
        // Matching on the date "07 2032" as well as the last digits picks this scanned card out
        // from any other card ending in 1111.
        JsonObject card = serverCard("1111", "07 2032");
        assertNotNull(card);
        deleteCardOnServer(card.get("id").getAsLong());
    }

    /** Job 45: an invalid number, a past expiry date and one with its slash misplaced show their messages and save nothing; an Amex number groups 4-6-5. */
    @Test
    public void invalidNumberOrPastExpiryShowsMessage() throws Exception {
        signInAnna();
        // Counts the server's cards first; the last line checks that none of the three rejected
        // attempts added one.
        int cards = serverCards().size();
        Activity adder = Robolectric.buildActivity(AddCreditCardActivity.class,
                AddCreditCardActivity.intent(RuntimeEnvironment.getApplication(), false, false)).setup().get();
        enterCard(adder, "4111111111111112", "1230", "123");
        adder.findViewById(R.id.button_save_cc).performClick();
        assertEquals(adder.getString(R.string.error_cc_number), text(adder, R.id.text_warning));

        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Builds a MMYY expiry for the month before now; Calendar.MONTH is zero-based, hence the
        // +1. Calendar.add rolls January back to December of the previous year, and YEAR % 100
        // keeps two digits.
        enterCard(adder, "4111111111111111", String.format("%02d%02d", lastMonth.get(Calendar.MONTH) + 1, lastMonth.get(Calendar.YEAR) % 100), "123");
        adder.findViewById(R.id.button_save_cc).performClick();
        assertEquals(adder.getString(R.string.error_cc_date), text(adder, R.id.text_warning));

        // "1/125" puts the slash after the first digit; the form keeps it and answers with
        // incorrect_date_format rather than error_cc_date.
        enterCard(adder, "378282246310005", "1/125", "1234");
        assertEquals("3782 822463 10005", text(adder, R.id.edit_cc_number));
        adder.findViewById(R.id.button_save_cc).performClick();
        assertEquals(adder.getString(R.string.incorrect_date_format), text(adder, R.id.text_warning));
        assertFalse(adder.isFinishing());
        assertEquals(cards, serverCards().size());
    }

    // ---- job 46: loyalty card ----

    /** Job 46: the loyalty row of the profile opens the card's number, balance and programme. */
    @Test
    public void loyaltyCardInformationIsShown() throws Exception {
        Activity profile = openProfile();
        // The loyalty row becomes visible only once the card's data has loaded, so the test waits
        // before reading the programme name.
        waitUntil(() -> profile.findViewById(R.id.loyalty_card_container).getVisibility() == View.VISIBLE);
        assertEquals("Valmelia Miles", text(profile, R.id.text_card_name));
        profile.findViewById(R.id.loyalty_card_container).performClick();
        Activity info = follow(profile, null, LoyaltyCardInfoActivity.class);
        assertEquals(info.getString(R.string.loyalty_card_number, "6001234500001"), text(info, R.id.textNumber));
        // Checks only that the balance contains "25.00", leaving any currency sign or formatting
        // around it unchecked.
        assertTrue(text(info, R.id.textBalance).contains("25.00"));
        assertEquals("Valmelia Miles", text(info, R.id.textProgramName));
        assertEquals("One mile for every pound", text(info, R.id.textProgramDescription));
    }

    // ---- job 47: about ----

    /** Job 47: About shows the company's links from the resources; the phone dials and a link opens its page. */
    @Test
    public void aboutShowsLinksAndStartsIntents() {
        Activity about = Robolectric.buildActivity(AboutActivity.class, AboutActivity.intent(RuntimeEnvironment.getApplication()))
                .setup().get();
        ViewGroup links = about.findViewById(R.id.container_links);
        // The links container is filled from resources with five entries.
        assertEquals(5, links.getChildCount());
        about.findViewById(R.id.text_phone).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent's data must equal the raw phone resource exactly as written.
        assertEquals(about.getString(R.string.not_localize_info_phone_raw), call.getData().toString());

        // rowOf finds the link child whose text equals the Facebook button label, and clicking it
        // starts a VIEW intent for that resource's address.
        rowOf(links, about.getString(R.string.facebook_button)).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(about.getString(R.string.facebook_uri), link.getData().toString());
    }

    // ---- shared steps ----

    private Intent editorIntent;
    /**
     * Like editorIntent, this holds the last intent that follow opened for its screen
     * (AddCreditCardActivity here, FavoriteEditorActivity there). Tests pass it to receiveResult
     * so the parent gets the child's answer, and each new follow to that screen overwrites it.
     */
    private Intent cardIntent;

    /**
     * Signs in with a PRIVATE profile and the file's credentials, passing null for the second
     * argument.
     */
    private static void signInAnna() throws Exception {
        signIn(Profile.PRIVATE, null, EMAIL, PASSWORD);
    }

    /** Signs in and starts the sync as the sign-in screen does, then opens the profile. */
    private Activity openProfile() throws Exception {
        signInAnna();
        BookingDataBaseHelper db = inject(BookingDataBaseHelper.class);
        ((AndroidBookingApp) RuntimeEnvironment.getApplication()).getSyncProcessor().launchSynchronisation();
        // Waits until Home is in local storage, so the profile built next lists the synced
        // favourites from the start.
        waitUntil(() -> favouriteNamed(db, "Home"));
        return Robolectric.buildActivity(ProfileActivity.class, ProfileActivity.intent(RuntimeEnvironment.getApplication()))
                .setup().get();
    }

    /**
     * Walks the locally stored personal favourites and reports whether one has exactly this alias.
     * Checked exceptions are rethrown unchecked so it can run inside a waitUntil lambda.
     */
    private static boolean favouriteNamed(BookingDataBaseHelper db, String name) {
        try {
            for (SpecialAddress favourite : new SpecialAddressProvider(db).getPersonalFavorites()) {
                if (name.equals(favourite.getAlias())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the view (if any), then opens the screen it started, remembering the intent for the answer. */
    private Activity follow(Activity from, View click, Class<? extends Activity> type) {
        if (click != null) {
            click.performClick();
        }
        // The started activity may be recorded only after the click's work runs, so this polls
        // before taking it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click started a different screen than expected.
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Only the editor and the card adder have their intents kept, because only their results
        // are handed back later.
        if (type == FavoriteEditorActivity.class) {
            editorIntent = next;
        } else if (type == AddCreditCardActivity.class) {
            cardIntent = next;
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Opens the address search from the editor, searches, and hands the first result back. */
    private static void pickAddress(Activity editor, String query) {
        // Clicking the address field starts the address search; the rest mirrors follow for that
        // one screen.
        editor.findViewById(R.id.address).performClick();
        waitUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent searchIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(SearchNewAddressesActivity.class.getName(), searchIntent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SearchNewAddressesActivity.class, searchIntent).setup().get();
        type(search, R.id.search, query);
        RecyclerView list = search.findViewById(R.id.list_addresses);
        // Results appear once the typed query has been searched, so this waits for a visible list
        // with at least one row before clicking the first.
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Clicking a result must close the search at once, with its choice in the result intent.
        assertTrue(search.isFinishing());
        shadowOf(editor).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The editor shows the chosen address once it handles the result; "Shard" is contained in
        // "The Shard, ...", so containment of the query is enough.
        waitUntil(() -> text(editor, R.id.address).contains(query));
    }

    /**
     * Clicks save, waits for the editor to close, checks it answered RESULT_OK and returns that
     * answer for the profile.
     */
    private static Intent save(Activity editor) {
        editor.findViewById(R.id.action_set).performClick();
        waitUntil(editor::isFinishing);
        ShadowActivity shadow = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    private static void enterCard(Activity adder, String number, String expiry, String cvv) {
        // Clears number and expiry first, so repeated calls on the same form, as in the
        // invalid-input test, don't append to earlier values.
        type(adder, R.id.edit_cc_number, "");
        type(adder, R.id.edit_cc_expiry_date, "");
        // The CVV is set in one go; only number and expiry go through keyIn, because only they are
        // reformatted as typed.
        type(adder, R.id.edit_cc_cvv, cvv);
        keyIn(adder.findViewById(R.id.edit_cc_number), number);
        keyIn(adder.findViewById(R.id.edit_cc_expiry_date), expiry);
    }

    /** Types one character at a time, as a keyboard does, so the field's watchers format the text. */
    private static void keyIn(EditText field, String text) {
        // Appending to the Editable fires the field's text watchers after every character, like
        // typing would; setting the whole string at once would fire them only once.
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
    }

    private static RecyclerView favourites(Activity profile) {
        return profile.findViewById(R.id.list_favorites);
    }

    /**
     * Card rows are plain children of a container, not list items, so all of them are collected in
     * child order.
     */
    private static List<View> cardRows(Activity profile) {
        ViewGroup container = profile.findViewById(R.id.credit_cards_container);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add(container.getChildAt(i));
        }
        return rows;
    }

    /**
     * A row matches when its shown number ends with the given digits, for example "•••• 4444" for
     * "4444"; the first match wins.
     */
    private static boolean hasCardRow(Activity profile, String lastDigits) {
        for (View row : cardRows(profile)) {
            if (text(row, R.id.credit_card_number).endsWith(lastDigits)) {
                return true;
            }
        }
        return false;
    }

    private static View cardRow(Activity profile, String lastDigits) {
        for (View row : cardRows(profile)) {
            if (text(row, R.id.credit_card_number).endsWith(lastDigits)) {
                return row;
            }
        }
        // Throws instead of returning null, so a missing row fails with the digits that were
        // looked for.
        throw new AssertionError("no card row ending " + lastDigits);
    }

    private static boolean shows(View parent, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any text that contains the string, ignoring case, so the loop
        // keeps only exact matches: a search for "Gym 12" finds the "Gym 12 Club" view but returns
        // false for it.
        parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                return true;
            }
        }
        return false;
    }

    /** The row (child of the list) that shows this text. */
    private static View rowOf(ViewGroup list, String text) {
        // Checks each child of the list with shows and returns the first child whose subtree holds
        // a view with exactly this text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    // ---- the server's state, read through its everything/get endpoint ----

    private static JsonObject everything() throws Exception {
        // Authentication travels in the request body as authRequest, so each read needs no session
        // cookie.
        JsonObject auth = new JsonObject();
        auth.addProperty("login", EMAIL);
        auth.addProperty("password", PASSWORD);
        JsonObject request = new JsonObject();
        request.add("authRequest", auth);
        // needCurrentUserInfo brings back the profile with its cards, and the empty addressRequest
        // brings the addresses; the first element of the reply's data array holds both.
        request.addProperty("needCurrentUserInfo", true);
        request.add("addressRequest", new JsonObject());
        return post("everything/get", request).get(0).getAsJsonObject();
    }

    private static JsonArray post(String path, JsonObject body) throws Exception {
        // Every call goes to the test server on localhost at the port it reports.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is parsed.
        assertEquals(200, connection.getResponseCode());
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // Returns only the reply's data array; callers take its elements.
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("data");
        }
    }

    private static JsonObject serverFavourite(String alias) throws Exception {
        // Looks through the server's addresses for an exact alias match and returns null when none
        // has it, which the deletion and rename checks rely on.
        for (JsonElement favourite : everything().getAsJsonArray("addresses")) {
            if (alias.equals(favourite.getAsJsonObject().get("alias").getAsString())) {
                return favourite.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray serverCards() throws Exception {
        // The cards sit under profile.creditCards of the everything/get reply.
        return everything().getAsJsonObject("profile").getAsJsonArray("creditCards");
    }

    private static JsonObject serverCard(String lastDigits) throws Exception {
        return serverCard(lastDigits, null);
    }

    private static JsonObject serverCard(String lastDigits, String date) throws Exception {
        for (JsonElement card : serverCards()) {
            JsonObject c = card.getAsJsonObject();
            // Card 41 is always skipped, so only cards the tests added are found; a null date
            // accepts any expiry, otherwise the date must match exactly, such as "07 2032".
            if (c.get("number").getAsString().endsWith(lastDigits) && c.get("id").getAsLong() != 41
                    && (date == null || date.equals(c.get("date").getAsString()))) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the profile's defaultCreditCard is JSON null. Exceptions are rethrown
     * unchecked so it can be polled inside waitUntil.
     */
    private static long serverDefaultCardId() {
        try {
            JsonElement card = everything().getAsJsonObject("profile").get("defaultCreditCard");
            return card.isJsonNull() ? -1 : card.getAsJsonObject().get("id").getAsLong();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Removes a card this test added, through a session of its own, and makes card 41 the default again. */
    private static void deleteCardOnServer(long id) throws Exception {
        JsonObject auth = new JsonObject();
        auth.addProperty("login", EMAIL);
        auth.addProperty("password", PASSWORD);
        // Unlike everything/get, the card endpoints use a session, so this first logs in and keeps
        // the cookie.
        HttpURLConnection login = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/auth/login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write(auth.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, login.getResponseCode());
        // Keeps only the name=value part of Set-Cookie, which is everything before the first ';',
        // to send back on each call.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        // Runs two calls in this order: delete the card by id, then set card 41 as the default.
        // Each must answer 200.
        for (String[] call : new String[][]{{"card/delete", "{\"ids\":[" + id + "]}"}, {"card/setDefault", "{\"id\":41}"}}) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/" + call[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Cookie", cookie);
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(call[1].getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, connection.getResponseCode());
        }
    }
}
