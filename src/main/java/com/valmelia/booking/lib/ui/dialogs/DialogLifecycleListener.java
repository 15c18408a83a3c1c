package com.valmelia.booking.lib.ui.dialogs;

/**
 * Told when a dialog fragment starts and stops.
 */
public interface DialogLifecycleListener {
    void onAttachDialog();

    void onDetachDialog();
}
