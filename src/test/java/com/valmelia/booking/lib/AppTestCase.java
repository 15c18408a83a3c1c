package com.valmelia.booking.lib;

import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.stub.StubBookingServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.Properties;

/**
 * Runs the app (BookingApplication, from the manifest) in Robolectric against the stub booking
 * server, which listens where the app's setting property_server_link points.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final StubBookingServer server = StubBookingServer.start(serverPort());

    static int serverPort() {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("../src/main/assets/config.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return URI.create(settings.getProperty("property_server_link")).getPort();
    }

    /** Injector.init and LeakCanary.install may run once per process; each test starts the app anew. */
    @After
    public void forgetProcessState() throws Exception {
        clear(Injector.class, "instance");
        clear(com.squareup.leakcanary.internal.LeakCanaryInternals.class, "installedRefWatcher");
    }

    private static void clear(Class<?> owner, String staticField) throws Exception {
        Field field = owner.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }
}
