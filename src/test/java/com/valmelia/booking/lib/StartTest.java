package com.valmelia.booking.lib;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    /** Job 1: the application starts and its injected services are there. */
    @Test
    public void applicationStartsWithItsServices() {
        AndroidBookingApp app = (AndroidBookingApp) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BookingApplication);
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
        Activity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Button signIn = activity.findViewById(R.id.button_sign_in);
        assertEquals("Sign in", signIn.getText().toString());
    }
}
