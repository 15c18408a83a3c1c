package com.valmelia.booking.lib;

import android.content.SharedPreferences;

import com.google.inject.Module;
import com.valmelia.booking.lib.services.BrandingModule;
import com.valmelia.booking.lib.utils.format.FormatUtilities;
import com.valmelia.booking.lib.utils.format.FormatUtilitiesFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's Application: puts the settings of assets/config.properties into the "config"
 * preferences and sets the Configuration and the date and price formats up before the library
 * starts, and hands the injector the app's own module.
 */
public class BookingApplication extends AndroidBookingApp {

    @Override
    public void onCreate() {
        loadSettings();
        Configuration.setInstance(new Configuration(this));
        FormatUtilitiesFactory.setDefaultFormatUtilsImpl(FormatUtilities.class);
        super.onCreate();
    }

    @Override
    public Module makeGuiceModule() {
        return new BrandingModule();
    }

    private void loadSettings() {
        Properties settings = new Properties();
        try (InputStream in = getAssets().open("config.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("assets/config.properties can't be read", e);
        }
        SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
        for (String key : settings.stringPropertyNames()) {
            String value = settings.getProperty(key);
            if ("true".equals(value) || "false".equals(value)) {
                editor.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                editor.putString(key, value);
            }
        }
        editor.commit();
    }
}
