/*
 * Callbacks that a dialog's owner implements to receive button clicks with the dialog id, and
 * closes.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.support.v4.app.DialogFragment;

public interface DialogListener {
    /**
     * Button numbers passed to onClick as its number argument.
     */
    public static final int POSITIVE_BUTTON = 1;
    public static final int NEGATIVE_BUTTON = 2;

    public void onClick(DialogFragment fragment, String id, int number);

    public void onClose(DialogFragment fragment);
}
