package com.valmelia.booking.lib

import android.content.Context
import android.content.Intent

/**
 * Navigation manager. Provides wrappers around the Android SDK so that callers
 * can navigate without referencing a concrete navigation class.
 */
object NavigationManager {

    /**
     * init must be called before getHomeIntent; reading this property earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var androidBookingApp: AndroidBookingApp

    /**
     * Stores the application instance used to build navigation intents.
     * @param androidBookingApp the custom application instance
     */
    fun init(androidBookingApp: AndroidBookingApp) {
        this.androidBookingApp = androidBookingApp
    }

    /**
     * Get intent to start home activity.
     * Optionally will open orders drawer
     *
     * @param context   context for Intent
     * @param openDrawer if orders drawer should be opened just after this activity loaded
     * @return home activity
     */
    @JvmStatic
    @JvmOverloads
    fun getHomeIntent(context: Context, openDrawer: Boolean = false): Intent {
        // JvmOverloads gives Java callers an overload without openDrawer, where it defaults to
        // false.
        return androidBookingApp.getHomeIntent(context, openDrawer)
    }
}
