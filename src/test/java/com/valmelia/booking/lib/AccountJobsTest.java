/*
 * Drives the account screens end to end under Robolectric: deep links, sign-in, and personal and
 * business registration with activation. Each test builds an activity, fills in fields and taps
 * buttons, then polls with the inherited waitUntil until the screen, the LoginManager or the
 * inherited server shows the outcome. The helpers treat started screens in one of two ways:
 * startedBy only peeks at the next started intent, while follow takes it off the list and opens
 * it. SERIAL supplies e-mail addresses and phone numbers that earlier runs have not registered.
 */
package com.valmelia.booking.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.account.auth.ChooseAccountActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.BusinessPasswordResetActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.SuggestCreditCardActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.TermsAndPrivacyActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.activation.AccountActivationActivity;
import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenActivity;
import com.valmelia.booking.lib.ui.activities.deeplinking.DeepLinkRouterActivity;
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity;
import com.valmelia.booking.lib.ui.adapters.SimpleFragmentPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestCase {

    /**
     * Seeded from the clock so that runs against the same server start from different numbers;
     * registration refuses an e-mail that is already registered, as
     * registrationStepsRefuseBadInput checks.
     */
    private static final AtomicInteger SERIAL = new AtomicInteger((int) (System.nanoTime() % 5000));

    // ---- job 7: deep links ----

    /** Job 7: a registration link opens account activation, a password reset link opens the new-password screen. */
    @Test
    public void deepLinkOpensTheScreenItLeadsTo() {
        // The login parameter is percent-encoded in the link, and the extra asserted below holds
        // it decoded, with %40 becoming @.
        Intent next = shadowOf(openLink("valmelia://register?success=true&accountNumber=1001&login=new%40acme.example.com")).getNextStartedActivity();
        assertEquals(AccountActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new@acme.example.com", next.getStringExtra("email"));

        // Each link gets a new router activity, so its list of started screens holds only what
        // this link started.
        next = shadowOf(openLink("valmelia://resetPassword?success=true&confirmationCode=abc&accountNumber=1001&login=ben%40acme.example.com")).getNextStartedActivity();
        assertEquals(BusinessPasswordResetActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Job 7: an expired link shows its message, and closing it goes to the welcome screen. */
    @Test
    public void expiredLinkGoesToWelcomeScreen() {
        // Each kind of link has its own expiry text, passed as a string resource id.
        assertExpiredLinkLeadsToWelcome("valmelia://register?success=false", R.string.expired_link_message);
        assertExpiredLinkLeadsToWelcome("valmelia://resetPassword?success=false", R.string.reset_password_link_expired);
    }

    private void assertExpiredLinkLeadsToWelcome(String link, int message) {
        Activity router = openLink(link);
        // The message view appears only once the router has handled the link, so its presence is
        // polled.
        waitUntil(() -> router.findViewById(R.id.message) != null);
        assertEquals(router.getString(message), text(router, R.id.message));
        router.findViewById(R.id.close_button).performClick();
        // Closing finishes the router, and the welcome screen is looked for among the started
        // screens only after that.
        waitUntil(router::isFinishing);
        assertEquals(WelcomeActivity.class.getName(), startedBy(router).getComponent().getClassName());
    }

    /**
     * Builds the router with a VIEW intent for the link and runs it through setup, which takes it
     * to the resumed state, so the link is handled before the caller looks.
     */
    private static Activity openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkRouterActivity.class);
        return Robolectric.buildActivity(DeepLinkRouterActivity.class, intent).setup().get();
    }

    // ---- job 8: sign in ----

    /** Job 8: a personal user signs in with e-mail and password and lands on the home screen. */
    @Test
    public void personalUserSignsIn() {
        // The personal sign-in is page 0, which takes no account number, hence the null below.
        Activity auth = authScreen(false);
        signInOnPage(auth, 0, null, "anna@example.com", "anna-pass1");
        waitUntil(() -> startedBy(auth) != null);
        assertEquals(PickupScreenActivity.class.getName(), startedBy(auth).getComponent().getClassName());
        UserDetails user = inject(LoginManager.class).getCurrentUser();
        assertEquals(Profile.PRIVATE, user.getProfile());
        assertEquals("Anna Private", user.getName());
        assertTrue(inject(LoginManager.class).isLoggedInAs(Profile.PRIVATE));
    }

    /** Job 8: a business user signs in with account number, e-mail and password; the account's reference types are stored. */
    @Test
    public void businessUserSignsIn() {
        Activity auth = authScreen(true);
        signInOnPage(auth, 1, "1001", "ben@acme.example.com", "ben-pass1");
        waitUntil(() -> startedBy(auth) != null);
        assertEquals(PickupScreenActivity.class.getName(), startedBy(auth).getComponent().getClassName());
        UserDetails user = inject(LoginManager.class).getCurrentUser();
        assertEquals(Profile.BUSINESS, user.getProfile());
        assertEquals("1001", user.getAuthenticationInfo().getAccountNumber());
        assertTrue(inject(LoginManager.class).isLoggedInAs(Profile.BUSINESS));
        // toBlocking().first() waits for the first list that the database observable emits; a
        // business sign-in is expected to have filled it.
        assertFalse(inject(BookingDataBaseHelper.class).getReferenceTypes().toBlocking().first().isEmpty());
    }

    /** Job 8: an empty field and a wrong password show their messages on the form, and nobody is signed in. */
    @Test
    public void signInWithEmptyFieldOrWrongPasswordShowsMessage() {
        Activity auth = authScreen(true);
        signInOnPage(auth, 1, "", "ben@acme.example.com", "ben-pass1");
        // The empty-field check needs no server, so the message is already there once signInOnPage
        // has idled the main looper.
        assertEquals(auth.getString(R.string.error_p_empty_field), text(page(auth, 1), R.id.information));

        signInOnPage(auth, 1, "1001", "ben@acme.example.com", "wrong-pass");
        // Only the server refuses the wrong password, so the test waits until the empty-field
        // message from the first attempt has been replaced.
        waitUntil(() -> !text(page(auth, 1), R.id.information).equals(auth.getString(R.string.error_p_empty_field)));
        assertTrue(text(page(auth, 1), R.id.information).startsWith("Incorrect e"));
        assertNull(startedBy(auth));
        assertFalse(inject(LoginManager.class).isLoggedInAs(Profile.BUSINESS));
    }

    /** Job 8: a not activated user gets the dialog that can resend the activation link; an inactive account its own dialog. */
    @Test
    public void signInToNotActivatedOrInactiveAccountShowsDialog() {
        Activity auth = authScreen(true);
        signInOnPage(auth, 1, "1001", "nora@acme.example.com", "nora-pass1");
        // dialog answers null until the dialog fragment and its view exist, which lets waitUntil
        // poll it.
        waitUntil(() -> dialog(auth) != null);
        assertTrue(text(dialog(auth), R.id.message).contains("not activated"));
        withText(dialog(auth), auth.getString(R.string.resend_link)).performClick();
        // The resend request goes to the server; the test waits until a message to that address is
        // recorded there.
        waitUntil(() -> server.lastMessageTo("nora@acme.example.com") != null);
        assertTrue(server.lastMessageTo("nora@acme.example.com").contains("/user/activate?token="));

        // A second sign-in screen is used because the first one still shows the activation dialog.
        Activity other = authScreen(true);
        signInOnPage(other, 1, "1003", "ida@dormant.example.com", "ida-pass1");
        waitUntil(() -> dialog(other) != null);
        assertTrue(text(dialog(other), R.id.message).contains("inactive"));
        assertFalse(inject(LoginManager.class).isLoggedInAs(Profile.BUSINESS));
    }

    private static Activity authScreen(boolean business) {
        return Robolectric.buildActivity(AuthActivity.class,
                AuthActivity.intent(RuntimeEnvironment.getApplication(), true, business)).setup().get();
    }

    private static View page(Activity auth, int index) {
        ViewPager pager = auth.findViewById(R.id.pager);
        // Reaches the page through the pager's adapter and returns its view, which is null while
        // the fragment has no view.
        return ((SimpleFragmentPagerAdapter<?>) pager.getAdapter()).getItem(index).getView();
    }

    private static void signInOnPage(Activity auth, int index, String accountNumber, String email, String password) {
        View page = page(auth, index);
        // Only the business page has an account-number field; a null accountNumber skips it, while
        // an empty string is typed in to get the empty-field message.
        if (accountNumber != null) {
            type(page, R.id.et_account_no, accountNumber);
        }
        type(page, R.id.et_email, email);
        type(page, R.id.et_password, password);
        page.findViewById(R.id.login_button).performClick();
        // Runs the tasks that the click posted on the main looper before returning; answers that
        // arrive later still need waitUntil.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- job 9: start registration ----

    /** Job 9: welcome, account type and terms lead into the registration of the chosen type. */
    @Test
    public void registrationStartsFromWelcomeScreen() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                WelcomeActivity.intent(RuntimeEnvironment.getApplication())).setup().get();
        welcome.findViewById(R.id.button_register).performClick();
        // follow checks that the register button started ChooseAccountActivity and opens it with
        // that intent.
        Activity choose = follow(welcome, ChooseAccountActivity.class);
        choose.findViewById(R.id.button_business).performClick();
        Activity terms = follow(choose, TermsAndPrivacyActivity.class);
        terms.findViewById(R.id.button_agree).performClick();
        Intent registration = startedBy(terms);
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        // MODE is true for the business account chosen above.
        assertTrue(registration.getBooleanExtra(RegistrationActivity.MODE, false));
        Activity screen = Robolectric.buildActivity(RegistrationActivity.class, registration).setup().get();
        // Only the business registration has an account-number field, so finding it shows that the
        // mode took effect.
        assertNotNull(screen.findViewById(R.id.edit_account_number));
    }

    // ---- job 10: personal registration ----

    /** Job 10: a personal account is registered step by step, its SMS code confirmed, and the user signed in. */
    @Test
    public void personalAccountIsRegisteredAndSignedIn() {
        String email = "paula" + SERIAL.incrementAndGet() + "@example.com";
        Activity registration = registration(false);
        step(registration, R.id.edit_name, "Paula Private");
        step(registration, R.id.edit_email, email);
        step(registration, R.id.edit_phone, phone());
        step(registration, R.id.edit_password, "paula-pass1");
        // The code is read from the server and the confirmation page must be on screen, so both
        // are polled together.
        waitUntil(() -> server.registrationCode(email) != null && currentPage(registration).findViewById(R.id.edit_confirmation_code) != null);
        // This last step starts the next screen instead of turning the page, which step also
        // accepts.
        step(registration, R.id.edit_confirmation_code, server.registrationCode(email));
        waitUntil(() -> startedBy(registration) != null);
        assertEquals(SuggestCreditCardActivity.class.getName(), startedBy(registration).getComponent().getClassName());
        UserDetails user = inject(LoginManager.class).getCurrentUser();
        assertEquals(Profile.PRIVATE, user.getProfile());
        assertEquals(email, user.getEmail());
        assertEquals("Paula Private", user.getName());
    }

    /** Job 10: each step refuses a bad value with its message and stays on its page. */
    @Test
    public void registrationStepsRefuseBadInput() {
        Activity registration = registration(false);
        stepFails(registration, R.id.edit_name, "");
        step(registration, R.id.edit_name, "Paula Private");
        stepFails(registration, R.id.edit_email, "not-an-email");
        // This address belongs to the existing user that personalUserSignsIn signs in, so the
        // server refuses it.
        stepFails(registration, R.id.edit_email, "anna@example.com");
        assertTrue(text(registration, R.id.information).contains("already registered"));
        step(registration, R.id.edit_email, "paula" + SERIAL.incrementAndGet() + "@example.com");
        // Too short to be a phone number; phone() supplies a valid one in the next step.
        stepFails(registration, R.id.edit_phone, "12");
        step(registration, R.id.edit_phone, phone());
        stepFails(registration, R.id.edit_password, "");
    }

    /** Job 10: a wrong confirmation code is refused and nobody is signed in. */
    @Test
    public void wrongConfirmationCodeIsRefused() {
        String email = "paula" + SERIAL.incrementAndGet() + "@example.com";
        Activity registration = registration(false);
        step(registration, R.id.edit_name, "Paula Private");
        step(registration, R.id.edit_email, email);
        step(registration, R.id.edit_phone, phone());
        step(registration, R.id.edit_password, "paula-pass1");
        waitUntil(() -> currentPage(registration).findViewById(R.id.edit_confirmation_code) != null);
        // Chooses whichever of the two codes differs from the real one, so the attempt is certain
        // to be wrong.
        String wrong = server.registrationCode(email).equals("000000") ? "111111" : "000000";
        stepFails(registration, R.id.edit_confirmation_code, wrong);
        assertNull(startedBy(registration));
        assertFalse(inject(LoginManager.class).isLoggedInAs(Profile.PRIVATE));
    }

    // ---- job 11: business registration and activation ----

    /** Job 11: a business account is requested, activated by the e-mailed link, and the user signed in. */
    @Test
    public void businessAccountIsRegisteredActivatedAndSignedIn() throws Exception {
        String email = "bianca" + SERIAL.incrementAndGet() + "@acme.example.com";
        Activity registration = registration(true);
        step(registration, R.id.edit_account_number, "1001");
        step(registration, R.id.edit_name, "Bianca Business");
        step(registration, R.id.edit_email, email);
        step(registration, R.id.edit_phone, phone());
        step(registration, R.id.edit_password, "bianca-pass1");
        waitUntil(() -> startedBy(registration) != null);
        // The registration hands over to AccountActivationActivity, which shows the link-sent
        // message for the address.
        Activity sent = follow(registration, AccountActivationActivity.class);
        assertEquals(sent.getString(R.string.account_activation_link_sent, email), text(sent, R.id.text_message));

        // The activation link is first followed over HTTP, and the target of its redirect is then
        // opened as a deep link.
        Activity router = openLink(followActivationLink(server.lastMessageTo(email)));
        Activity activated = follow(router, AccountActivationActivity.class);
        assertEquals(activated.getString(R.string.account_activated), text(activated, R.id.text_message));
        activated.findViewById(R.id.button_continue).performClick();
        waitUntil(() -> startedBy(activated) != null);
        assertEquals(PickupScreenActivity.class.getName(), startedBy(activated).getComponent().getClassName());
        UserDetails user = inject(LoginManager.class).getCurrentUser();
        assertEquals(Profile.BUSINESS, user.getProfile());
        assertEquals(email, user.getEmail());
        assertEquals("1001", user.getAuthenticationInfo().getAccountNumber());
    }

    /** Job 11: an unknown account number is refused on the first page. */
    @Test
    public void unknownAccountNumberIsRefused() {
        Activity registration = registration(true);
        stepFails(registration, R.id.edit_account_number, "9999");
        // The refusal message quotes the number that was entered.
        assertTrue(text(registration, R.id.information).contains("9999"));
    }

    /** Job 11: an activation link opened where the registration was not made leads to sign in, account and e-mail filled in. */
    @Test
    public void activationLinkWithoutRegistrationDataLeadsToSignIn() {
        // The link is opened directly, with no registration made in this run, so the screen has no
        // registration data and shows the sign-in options instead.
        Activity activated = follow(openLink("valmelia://register?success=true&accountNumber=1001&login=ben%40acme.example.com"),
                AccountActivationActivity.class);
        assertEquals(View.VISIBLE, activated.findViewById(R.id.relogin_options).getVisibility());
        activated.findViewById(R.id.button_login).performClick();
        Activity auth = follow(activated, AuthActivity.class);
        // Page 1 of the sign-in screen is the business page, filled in from the link's
        // accountNumber and login.
        assertEquals("1001", text(page(auth, 1), R.id.et_account_no));
        assertEquals("ben@acme.example.com", text(page(auth, 1), R.id.et_email));
    }

    /** Opens the link of the activation e-mail in a browser and answers the app link it redirects to. */
    private static String followActivationLink(String mail) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mail.substring(mail.indexOf("http://"))).openConnection();
        // Redirects are not followed, so the 302 status and its Location header, the app link, can
        // be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private static Activity registration(boolean business) {
        return Robolectric.buildActivity(RegistrationActivity.class,
                RegistrationActivity.intent(RuntimeEnvironment.getApplication(), business)).setup().get();
    }

    private static View currentPage(Activity registration) {
        ViewPager pager = registration.findViewById(R.id.view_pager);
        // The current page is the adapter's item at the pager's current position.
        return ((SimpleFragmentPagerAdapter<?>) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** Types into the current page's field, presses Next and waits for the next page or screen. */
    private static void step(Activity registration, int field, String value) {
        ViewPager pager = registration.findViewById(R.id.view_pager);
        int page = pager.getCurrentItem();
        enter(registration, field, value);
        // The step is done when the pager has moved past the starting page or when the activity
        // has started another screen, which the last step of a registration does.
        waitUntil(() -> pager.getCurrentItem() > page || startedBy(registration) != null);
    }

    /** Types into the current page's field, presses Next and waits for the error message; the page stays. */
    private static void stepFails(Activity registration, int field, String value) {
        ViewPager pager = registration.findViewById(R.id.view_pager);
        int page = pager.getCurrentItem();
        ((TextView) registration.findViewById(R.id.information)).setText("");
        enter(registration, field, value);
        // Waits both for a message and for the progress view to be gone, so that any server check
        // has answered before the page is compared.
        waitUntil(() -> !text(registration, R.id.information).isEmpty()
                && registration.findViewById(R.id.progress_view).getVisibility() != View.VISIBLE);
        // A refused value must leave the pager on the same page.
        assertEquals(page, pager.getCurrentItem());
    }

    private static void enter(Activity registration, int field, String value) {
        type(currentPage(registration), field, value);
        // The Next button belongs to the activity, not to the page.
        registration.findViewById(R.id.button_next).performClick();
    }

    private static String phone() {
        // Gives ten digits: SERIAL 1234 gives 2015551234, and SERIAL 12345 gives 2015552345,
        // because only the last four digits are kept.
        return "201555" + String.format("%04d", SERIAL.incrementAndGet() % 10000);
    }

    // ---- shared ----

    private static Intent startedBy(Activity activity) {
        // Peeks without removing, so it can be polled and the intent is still there for follow; it
        // is null when nothing was started.
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Opens the screen the app started, taking its intent off the list of started ones. */
    private static Activity follow(Activity from, Class<? extends Activity> type) {
        // Takes the intent off the list, so a started screen can be followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static View dialog(Activity activity) {
        // Looks the dialog up by the tag that AuthActivity uses.
        android.support.v4.app.Fragment dialog = ((android.support.v4.app.FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(AuthActivity.TAG_DIALOG);
        return dialog == null ? null : dialog.getView();
    }
}
