package com.valmelia.booking.lib.ui.activities;

public interface OnBackPressedListener {

    /**
     * Returns true when the press was consumed.
     */
    boolean onBackPressed();
}
