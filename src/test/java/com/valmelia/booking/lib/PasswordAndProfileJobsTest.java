/*
 * Robolectric tests that drive the password-reset, reset-link, profile-switch and logout screens
 * by typing into pager pages and clicking buttons. Each test follows the activities a screen
 * starts with follow(), which checks the target class and builds the next activity from the same
 * intent. The tests then check the messages the server recorded, the tokens it issued and the
 * LoginManager state. SERIAL gives every new e-mail address and phone number a fresh value. Tests
 * that switch the personal reset to SMS put the Remote Config value back in a finally block,
 * because it is held on the shared FirebaseRemoteConfig instance.
 */
package com.valmelia.booking.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.account.AddAccountActivity;
import com.valmelia.booking.lib.ui.activities.profile.browser.ProfileActivity;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.BusinessPasswordResetActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetConfirmActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PrivatePasswordResetActivity;
import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenActivity;
import com.valmelia.booking.lib.ui.activities.deeplinking.DeepLinkRouterActivity;
import com.valmelia.booking.lib.ui.adapters.SimpleFragmentPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PasswordAndProfileJobsTest extends AppTestCase {

    /**
     * Seeded from the clock so that runs started at different times begin at different values.
     * Every newEmail, newPhone or unknown-address call takes the next value, so each address
     * within a run is distinct.
     */
    private static final AtomicInteger SERIAL = new AtomicInteger((int) (System.nanoTime() % 5000));
    private static final String BEN = "ben@acme.example.com";

    // ---- job 12: business password reset ----

    /** Job 12: a business user checks the account, confirms the e-mail and is e-mailed a reset link. */
    @Test
    public void businessPasswordResetEmailsLink() {
        // Page 1 of the business auth screen is the form that has the account-number field.
        // Filling it before tapping tv_remember carries the account and e-mail into the reset
        // screen, where they are asserted as prefilled.
        Activity auth = authScreen(true);
        View form = page(auth.findViewById(R.id.pager), 1);
        type(form, R.id.et_account_no, "1001");
        type(form, R.id.et_email, BEN);
        form.findViewById(R.id.tv_remember).performClick();
        Activity reset = follow(auth, PasswordResetActivity.class);

        // The account name on the e-mail page comes from the check that Next triggers, so it shows
        // the account was looked up.
        View emailPage = checkAccount(reset);
        assertEquals("Acme Logistics Ltd", text(emailPage, R.id.text_account_name));
        assertEquals(BEN, text(emailPage, R.id.edit_email));
        emailPage.findViewById(R.id.button_reset_password).performClick();
        Activity confirm = follow(reset, PasswordResetConfirmActivity.class);
        // The mailed link must carry the token the server issued, the login with @ encoded as %40,
        // and the account number, in that order.
        assertTrue(server.lastMessageTo(BEN).contains("confirmationCode=" + server.resetToken(BEN) + "&login=ben%40acme.example.com&accountNumber=1001"));
        assertEquals(confirm.getString(R.string.we_sent_email_with_recovery_link_to, BEN), text(confirm, R.id.text_we_sent_email));

        confirm.findViewById(R.id.button_ok).performClick();
        // OK leads back to sign-in with account_number and email extras, so the business form can
        // be refilled.
        Intent login = started(confirm);
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("1001", login.getStringExtra("account_number"));
        assertEquals(BEN, login.getStringExtra("email"));
    }

    /** Job 12: an unknown account, a bad e-mail and an e-mail not in the account are refused with their messages. */
    @Test
    public void businessPasswordResetRefusesUnknownAccountAndEmail() {
        // Built directly, with an empty e-mail and account 9999, which the refusal message must
        // then name.
        Activity reset = Robolectric.buildActivity(PasswordResetActivity.class,
                PasswordResetActivity.intent(RuntimeEnvironment.getApplication(), "", "9999")).setup().get();
        reset.findViewById(R.id.button_next).performClick();
        waitUntil(() -> text(reset, R.id.information).contains("9999"));
        // A refused account keeps the pager on its first page.
        assertEquals(0, ((ViewPager) reset.findViewById(R.id.view_pager)).getCurrentItem());

        type(page(reset.findViewById(R.id.view_pager), 0), R.id.edit_account_number, "1001");
        View emailPage = checkAccount(reset);
        // The malformed address is checked with no waitUntil, so its message must already be set
        // by the time the click returns.
        type(emailPage, R.id.edit_email, "not-an-email");
        emailPage.findViewById(R.id.button_reset_password).performClick();
        assertFalse(text(reset, R.id.information).isEmpty());

        // This address exists but does not belong to account 1001, so the server answers "No
        // user", no screen opens and no token is issued for it.
        type(emailPage, R.id.edit_email, "anna@example.com");
        emailPage.findViewById(R.id.button_reset_password).performClick();
        waitUntil(() -> text(reset, R.id.information).contains("No user"));
        assertNull(started(reset));
        assertNull(server.resetToken("anna@example.com"));
    }

    /**
     * Expects the account number to be filled already; clicks Next and returns the e-mail page
     * once the pager reaches index 1.
     */
    private static View checkAccount(Activity reset) {
        ViewPager pager = reset.findViewById(R.id.view_pager);
        reset.findViewById(R.id.button_next).performClick();
        waitUntil(() -> pager.getCurrentItem() == 1);
        return page(pager, 1);
    }

    // ---- job 13: personal password reset ----

    /** Job 13: with the link switched off, a personal user gets a new password by SMS and signs in with it. */
    @Test
    public void personalPasswordResetBySmsSignsIn() throws Exception {
        String email = newEmail("example.com"), phone = newPhone();
        registerPersonal(email, phone, "first-pass1");
        // Switches the personal reset from the e-mailed link to a new password sent by SMS.
        setRemoteConfig("send_confirmation_link_during_private_password_reset", "false");
        try {
            Activity reset = privateReset(email);
            ViewPager pager = reset.findViewById(R.id.view_pager);
            assertEquals(email, text(page(pager, 0), R.id.edit_email));
            reset.findViewById(R.id.button_next).performClick();
            waitUntil(() -> pager.getCurrentItem() == 1);
            // Reaching page 1 starts a permission request, which must be taken off the started
            // queue before started() can see the sign-in's target.
            denySmsPermission(reset);

            String sms = server.lastMessageTo(phone);
            Matcher password = Pattern.compile("password: (\\S+)").matcher(sms);
            // Passes the SMS text as the failure message, so a mismatch shows what was received.
            assertTrue(sms, password.find());
            type(page(pager, 1), R.id.edit_confirmation_code, password.group(1));
            // The pause is needed because Next was clicked moments before to reach page 1.
            nextClickAfterPause(reset);
            waitUntil(() -> started(reset) != null);
            assertEquals(PickupScreenActivity.class.getName(), started(reset).getComponent().getClassName());
            assertEquals(Profile.PRIVATE, inject(LoginManager.class).getCurrentUser().getProfile());
            assertEquals(email, inject(LoginManager.class).getCurrentUser().getEmail());
        } finally {
            setRemoteConfig("send_confirmation_link_during_private_password_reset", "true");
        }
    }

    /** Job 13: by default a personal user is e-mailed a reset link that carries no account number. */
    @Test
    public void personalPasswordResetEmailsLink() throws Exception {
        String email = newEmail("example.com");
        registerPersonal(email, newPhone(), "first-pass1");
        Activity reset = privateReset(email);
        View form = page(reset.findViewById(R.id.view_pager), 0);
        assertEquals(email, text(form, R.id.edit_email));
        form.findViewById(R.id.button_reset_password).performClick();
        Activity confirm = follow(reset, PasswordResetConfirmActivity.class);
        assertEquals(confirm.getString(R.string.we_sent_email_with_recovery_link_to, email), text(confirm, R.id.text_we_sent_email));
        assertTrue(server.lastMessageTo(email).contains("confirmationCode=" + server.resetToken(email) + "&login=" + email.replace("@", "%40") + "&accountNumber="));
        assertTrue(server.lastMessageTo(email).endsWith("&accountNumber="));
    }

    /** Job 13: an unknown e-mail and a wrong SMS password are refused, and nobody is signed in. */
    @Test
    public void personalSmsResetRefusesUnknownEmailAndWrongPassword() throws Exception {
        String email = newEmail("example.com"), phone = newPhone();
        registerPersonal(email, phone, "first-pass1");
        setRemoteConfig("send_confirmation_link_during_private_password_reset", "false");
        try {
            // A SERIAL-based address that none of these tests registers, so the lookup must fail.
            Activity reset = privateReset("nobody" + SERIAL.incrementAndGet() + "@example.com");
            ViewPager pager = reset.findViewById(R.id.view_pager);
            reset.findViewById(R.id.button_next).performClick();
            waitUntil(() -> text(reset, R.id.information).contains("No user"));
            // After the refusal the pager stays on page 0, so the real address is typed into the
            // same page.
            assertEquals(0, pager.getCurrentItem());

            type(page(pager, 0), R.id.edit_email, email);
            nextClickAfterPause(reset);
            waitUntil(() -> pager.getCurrentItem() == 1);
            denySmsPermission(reset);
            type(page(pager, 1), R.id.edit_confirmation_code, "wrong-pass");
            nextClickAfterPause(reset);
            // Lower-cased so that the check matches the message whatever its capitalisation.
            waitUntil(() -> text(reset, R.id.information).toLowerCase().contains("incorrect"));
            assertNull(started(reset));
            // A wrong SMS password must leave the personal profile signed out as well as start no
            // screen.
            assertFalse(inject(LoginManager.class).isLoggedInAs(Profile.PRIVATE));
        } finally {
            setRemoteConfig("send_confirmation_link_during_private_password_reset", "true");
        }
    }

    /** Next takes one click per half second, as a user types between them. */
    private static void nextClickAfterPause(Activity reset) {
        // Waits 600 ms, 100 ms beyond the half-second between accepted clicks, before clicking
        // Next again.
        long end = System.currentTimeMillis() + 600;
        waitUntil(() -> System.currentTimeMillis() > end);
        reset.findViewById(R.id.button_next).performClick();
    }

    /** The confirm page asks for the SMS permission; the user declines it and types the password. */
    private static void denySmsPermission(Activity reset) {
        // Only removes the permission request from the started queue and checks its action; no
        // permission result is sent back to the activity.
        Intent request = shadowOf(reset).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
    }

    /**
     * With business set to false, page 0 of the auth pager is the personal form; tapping
     * tv_remember there must open PrivatePasswordResetActivity.
     */
    private static Activity privateReset(String email) {
        Activity auth = authScreen(false);
        View form = page(auth.findViewById(R.id.pager), 0);
        type(form, R.id.et_email, email);
        form.findViewById(R.id.tv_remember).performClick();
        return follow(auth, PrivatePasswordResetActivity.class);
    }

    // ---- job 14: new password from the reset link ----

    /** Job 14: the link opens the new-password screen; the new password signs in and the old one no longer does. */
    @Test
    public void newPasswordFromResetLinkSignsIn() throws Exception {
        String email = newEmail("acme.example.com");
        registerBusiness(email, newPhone(), "first-pass1");
        // Registers a fresh business user in account 1001, then opens the mailed link through the
        // deep-link router.
        Activity screen = resetLinkScreen(email, "1001");
        type(screen, R.id.password, "second-pass2");
        screen.findViewById(R.id.action_save).performClick();
        waitUntil(() -> started(screen) != null);
        assertEquals(PickupScreenActivity.class.getName(), started(screen).getComponent().getClassName());
        UserDetails user = inject(LoginManager.class).getCurrentUser();
        assertEquals(Profile.BUSINESS, user.getProfile());
        assertEquals(email, user.getEmail());
        // Checks that the password the app stored locally matches the new one, besides checking
        // the signed-in user.
        assertTrue(inject(LoginManager.class).isPasswordEquals("second-pass2"));

        // The server must reject the old password and accept the new one.
        assertSignInFails(Profile.BUSINESS, "1001", email, "first-pass1");
        signIn(Profile.BUSINESS, "1001", email, "second-pass2");
    }

    /** Job 14: a link that was already used is refused with a message, and the password stays. */
    @Test
    public void usedResetLinkIsRefused() throws Exception {
        String email = newEmail("acme.example.com");
        registerBusiness(email, newPhone(), "first-pass1");
        String link = requestResetLink(email, "1001");
        // Spends the token directly through WsClient, blocking until the first reply, so the link
        // is already used when it is opened.
        inject(WsClient.class).resetPassword(server.resetToken(email), "second-pass2").toBlocking().first();

        Activity screen = openLink(link, BusinessPasswordResetActivity.class);
        type(screen, R.id.password, "third-pass3");
        screen.findViewById(R.id.action_save).performClick();
        // The refusal appears in a view with id message inside the screen's hierarchy, so the test
        // waits for that view to exist.
        waitUntil(() -> screen.findViewById(R.id.message) != null);
        assertTrue(text(screen, R.id.message).contains("not valid"));
        assertNull(started(screen));
        assertSignInFails(Profile.BUSINESS, "1001", email, "third-pass3");
    }

    private static Activity resetLinkScreen(String email, String accountNumber) throws Exception {
        return openLink(requestResetLink(email, accountNumber), BusinessPasswordResetActivity.class);
    }

    private static String requestResetLink(String email, String accountNumber) {
        inject(WsClient.class).remind(email, accountNumber).toBlocking().first();
        Matcher link = Pattern.compile("valmelia://\\S+").matcher(server.lastMessageTo(email));
        assertTrue(link.find());
        return link.group();
    }

    // ---- job 15: second profile and switching ----

    /** Job 15: a personal user adds the business profile from the drawer footer, then switches back and forth. */
    @Test
    public void secondProfileIsAddedAndSwitchedFromDrawer() throws Exception {
        signIn(Profile.PRIVATE, null, "anna@example.com", "anna-pass1");
        PickupScreenActivity home = home();
        // With only the personal profile signed in, the footer offers to add the business one.
        assertDrawerShows(home, "Anna", "Add Business account");
        clickFooter(home);
        Activity add = follow(home, AddAccountActivity.class);
        add.findViewById(R.id.button_existing_account).performClick();
        Activity auth = follow(add, AuthActivity.class);
        View form = page(auth.findViewById(R.id.pager), 1);
        type(form, R.id.et_account_no, "1001");
        type(form, R.id.et_email, BEN);
        type(form, R.id.et_password, "ben-pass1");
        form.findViewById(R.id.login_button).performClick();
        PickupScreenActivity business = follow(auth, PickupScreenActivity.class);
        assertDrawerShows(business, "Ben", "Switch to Personal account");
        // The business header shows the company's name where the personal header shows the
        // private-account label.
        assertEquals("Acme Logistics Ltd", text(drawerHeader(business), R.id.text_account));

        clickFooter(business);
        // Switching updates the same activity's drawer in place; no new activity is followed.
        waitUntil(() -> text(drawerHeader(business), R.id.text_first_name).equals("Anna"));
        assertEquals(Profile.PRIVATE, inject(LoginManager.class).getCurrentUser().getProfile());
        assertDrawerShows(business, "Anna", "Switch to Business account");
        assertEquals(business.getString(R.string.private_account), text(drawerHeader(business), R.id.text_account));
    }

    /** Job 15: when the other profile's session can't be restored, the user is asked which account to use. */
    @Test
    public void switchThatCannotSignInAsksForAccountType() throws Exception {
        // Signs in business first and then personal, so personal is current. Then business's saved
        // credentials are replaced with a wrong password, so restoring that session fails.
        signIn(Profile.BUSINESS, "1001", BEN, "ben-pass1");
        signIn(Profile.PRIVATE, null, "anna@example.com", "anna-pass1");
        inject(LoginManager.class).saveAuthenticationInfo(new com.valmelia.booking.lib.model.AuthenticationInfo(
                BEN, "stale-pass", "1001", Profile.BUSINESS));
        PickupScreenActivity home = home();
        clickFooter(home);
        waitUntil(() -> started(home) != null);
        assertEquals(com.valmelia.booking.lib.ui.activities.account.accounttype.SelectAccountTypeActivity.class.getName(),
                started(home).getComponent().getClassName());
        // The failed switch leaves personal as the current profile.
        assertEquals(Profile.PRIVATE, inject(LoginManager.class).getCurrentUser().getProfile());
    }

    private static PickupScreenActivity home() {
        return Robolectric.buildActivity(PickupScreenActivity.class,
                NavigationManager.getHomeIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    private static View drawerHeader(Activity home) {
        return home.findViewById(R.id.v_header_container);
    }

    private static View footer(Activity home) {
        // Takes the last child of the drawer's sticky footer, which is the item that adds or
        // switches the profile.
        android.view.ViewGroup sticky = home.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_sticky_footer);
        return sticky.getChildAt(sticky.getChildCount() - 1);
    }

    private static void clickFooter(Activity home) {
        footer(home).performClick();
    }

    private static void assertDrawerShows(Activity home, String firstName, String footer) {
        // Waits for the header's first name, then checks the footer once, so the footer must be
        // updated by the time the name is.
        waitUntil(() -> text(drawerHeader(home), R.id.text_first_name).equals(firstName));
        assertEquals(footer, text(footer(home), R.id.material_drawer_name));
    }

    // ---- job 16: log out ----

    /** Job 16: logging out clears the profile's data, unregisters the push token and shows the welcome screen. */
    @Test
    public void logoutClearsProfileAndShowsWelcome() throws Exception {
        signIn(Profile.BUSINESS, "1001", BEN, "ben-pass1");
        Activity profile = logout();
        waitUntil(() -> started(profile) != null);
        assertEquals(com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity.class.getName(), started(profile).getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        LoginManager loginManager = inject(LoginManager.class);
        assertFalse(loginManager.isLoggedInAs(Profile.BUSINESS));
        assertNull(loginManager.getProfileEmail(Profile.BUSINESS));
        assertNull(loginManager.getProfileAccountNumber(Profile.BUSINESS));
        // BookingService rows stored under the business profile's code must be gone from the
        // database.
        assertTrue(inject(com.valmelia.booking.lib.store.database.BookingDataBaseHelper.class)
                .getDao(com.valmelia.booking.lib.model.BookingService.class).queryForEq("account_id", Profile.BUSINESS.code()).isEmpty());
        // Waited on, because removing the push token reaches the server after the welcome screen
        // has started.
        waitUntil(() -> server.pushToken(BEN) == null);
    }

    /** Job 16: with the personal profile still signed in, logging out of business returns to it instead of the welcome screen. */
    @Test
    public void logoutWithSecondProfileKeepsIt() throws Exception {
        signIn(Profile.PRIVATE, null, "anna@example.com", "anna-pass1");
        signIn(Profile.BUSINESS, "1001", BEN, "ben-pass1");
        Activity profile = logout();
        // With a profile left, the profile screen finishes without starting a new activity, and
        // personal becomes current.
        waitUntil(profile::isFinishing);
        assertNull(started(profile));
        assertEquals(Profile.PRIVATE, inject(LoginManager.class).getCurrentUser().getProfile());
        assertTrue(inject(LoginManager.class).isLoggedInAs(Profile.PRIVATE));
        assertFalse(inject(LoginManager.class).isLoggedInAs(Profile.BUSINESS));
    }

    /**
     * Opens the profile screen, taps the action_more menu item, waits for the logout button to
     * appear and clicks it; callers check the outcome.
     */
    private static Activity logout() {
        Activity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.intent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_more));
        waitUntil(() -> profile.findViewById(R.id.button_logout) != null);
        profile.findViewById(R.id.button_logout).performClick();
        return profile;
    }

    // ---- shared steps ----

    private static void assertSignInFails(Profile profile, String accountNumber, String email, String password) {
        // fail throws an AssertionError, which catch (Exception) does not take, so a sign-in that
        // succeeds fails the test. Any exception that is thrown must be a CommunicationException.
        try {
            signIn(profile, accountNumber, email, password);
            fail("signed in with " + password);
        } catch (Exception expected) {
            assertTrue(expected instanceof CommunicationException);
        }
    }

    private static String newEmail(String domain) {
        // For example, a serial of 1235 gives reset1235@ followed by the domain.
        return "reset" + SERIAL.incrementAndGet() + "@" + domain;
    }

    private static String newPhone() {
        // Keeps the last five digits of the serial, zero-padded; for example, 1234 gives
        // +447700901234.
        return "+4477009" + String.format("%05d", SERIAL.incrementAndGet() % 100000);
    }

    /** Sets a Remote Config value as the Firebase console would; the stand-in keeps the values in memory. */
    private static void setRemoteConfig(String key, String value) throws Exception {
        // Reflection writes into the private values map of the instance returned by getInstance,
        // so every later read through that instance sees the new value.
        java.lang.reflect.Field values = com.google.firebase.remoteconfig.FirebaseRemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        ((java.util.Map<String, String>) values.get(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance())).put(key, value);
    }

    private static Activity authScreen(boolean business) {
        return Robolectric.buildActivity(AuthActivity.class,
                AuthActivity.intent(RuntimeEnvironment.getApplication(), true, business)).setup().get();
    }

    private static <T extends Activity> T openLink(String link, Class<T> next) {
        // The intent is addressed explicitly to DeepLinkRouterActivity, so no intent-filter
        // matching is needed. follow then checks which screen the router opens for the link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkRouterActivity.class);
        return follow(Robolectric.buildActivity(DeepLinkRouterActivity.class, intent).setup().get(), next);
    }

    private static View page(ViewPager pager, int index) {
        // Casts the adapter to SimpleFragmentPagerAdapter and returns the fragment's view, which
        // is null until that fragment has created its view.
        return ((Fragment) ((SimpleFragmentPagerAdapter<?>) pager.getAdapter()).getItem(index)).getView();
    }

    private static Intent started(Activity activity) {
        // Peeks without removing, so repeated calls see the same intent until follow or
        // denySmsPermission takes it off the queue.
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Follows the next screen the activity starts, past the system's permission requests, which the user dismisses. */
    private static <T extends Activity> T follow(Activity from, Class<T> next) {
        // While the next intent has no component, such as a permission request, the second clause
        // removes it. That removal returns non-null, so the wait goes on until an intent aimed at
        // a component is at the head.
        waitUntil(() -> started(from) != null && (started(from).getComponent() != null || shadowOf(from).getNextStartedActivity() == null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // Builds the next activity from the very intent that was started, so its extras reach the
        // new screen.
        return Robolectric.buildActivity(next, intent).setup().get();
    }
}
