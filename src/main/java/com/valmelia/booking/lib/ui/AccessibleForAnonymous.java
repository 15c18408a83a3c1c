package com.valmelia.booking.lib.ui;

/**
 * Marks screens that BaseActivity opens without valid auth info instead of sending the user to
 * the login screen.
 */
public interface AccessibleForAnonymous {
}
