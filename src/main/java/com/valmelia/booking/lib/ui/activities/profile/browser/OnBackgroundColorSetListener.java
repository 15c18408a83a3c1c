package com.valmelia.booking.lib.ui.activities.profile.browser;

/**
 * Host of ProfileFragment, told the header colour so it can match its toolbar.
 */
public interface OnBackgroundColorSetListener {
    void onBackgroundColorSet(int color);
}
