/*
 * Hides RoboGuice behind a process-wide singleton. init must run exactly once, before getInstance
 * or inject are used: it installs a base injector whose app-specific module overrides
 * GuiceIntegrationModule's bindings. getInstance returns null before init, and a second init
 * throws.
 */
package com.valmelia.booking.lib.services;

import android.app.Application;
import android.content.Context;

import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.valmelia.booking.lib.AndroidBookingApp;

import roboguice.RoboGuice;

/**
 * Hides internals of our current dependency injector and provides API to use for injection.
 */
public class Injector {

    private static Injector instance;

    private Context application;
    private Injector(Application application) {
        this.application = application;
    }

    public static void init(AndroidBookingApp application) {
        if (instance != null) {
            throw new IllegalStateException();
        }

        instance = new Injector(application);
        // Where both modules bind the same key, the binding from makeGuiceModule wins.
        Module appModule = Modules.override(new GuiceIntegrationModule(application)).with(application.makeGuiceModule());

        RoboGuice.setBaseApplicationInjector(
                application,
                RoboGuice.DEFAULT_STAGE,
                RoboGuice.newDefaultRoboModule(application),
                appModule);
    }

    public static Injector getInstance() {
        return instance;
    }

    public <T> T inject(Class<T> clazz) {
        return RoboGuice.getInjector(application).getInstance(clazz);
    }
}
