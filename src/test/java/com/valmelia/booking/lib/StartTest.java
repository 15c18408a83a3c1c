/*
 * Robolectric tests for start-up and the sign-in gate. The tests check that the application is the
 * booking application, that its web-service URL points at the test server's port, and that its
 * sync processor and injected services exist. They also check that the welcome screen shows its
 * sign-in button. Finally, opening the booking list either goes on as an anonymous user or, once
 * the config preference forbids anonymous use, finishes and starts the sign-in screen.
 */
package com.valmelia.booking.lib;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.bookinglist.BookingListActivity;
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    /** Job 1: the application starts and its injected services are there. */
    @Test
    public void applicationStartsWithItsServices() {
        AndroidBookingApp app = (AndroidBookingApp) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BookingApplication);
        // The configured URL must be exactly the local test server with a trailing slash, so every
        // web-service call in these tests goes to it.
        assertEquals("http://localhost:" + server.port() + "/", Configuration.getInstance().getWebServiceUrl());
        assertNotNull(app.getSyncProcessor());
        assertNotNull(Injector.getInstance().inject(WsClient.class));
        assertNotNull(Injector.getInstance().inject(LoginManager.class));
    }

    /** Job 2: the launcher opens the welcome screen. */
    @Test
    public void launcherOpensWelcomeScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Builds WelcomeActivity directly with the launch intent, so this checks the screen's
        // content, not which class the launcher intent names.
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Button signIn = activity.findViewById(R.id.button_sign_in);
        // Compares the exact English label, so it depends on the default-locale string.
        assertEquals("Sign in", signIn.getText().toString());
    }

    /** Job 2: with anonymous use allowed (the shipped setting), a user with no credentials goes on as anonymous. */
    @Test
    public void gateLetsUserOnAsAnonymousWhereAllowed() {
        Activity list = Robolectric.buildActivity(BookingListActivity.class,
                BookingListActivity.intent(RuntimeEnvironment.getApplication())).setup().get();
        assertFalse(list.isFinishing());
        // The gate lets the list open and makes an anonymous user the current user.
        assertEquals(Profile.ANONYMOUS, inject(LoginManager.class).getCurrentUser().getProfile());
    }

    /** Job 2: where the setting forbids anonymous use, the gate sends the user to sign in. */
    @Test
    public void gateSendsUserToSignInWhereAnonymousIsNotAllowed() {
        // The preference is committed synchronously to the config file before the list is built,
        // so the gate reads false when it runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putBoolean(Configuration.PROPERTY_ALLOW_ANONYMOUS, false).commit();
        Activity list = Robolectric.buildActivity(BookingListActivity.class,
                BookingListActivity.intent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue(list.isFinishing());
        // Refused, the list finishes itself, and the next activity it started must be the auth
        // screen.
        assertEquals(AuthActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
