/*
 * Callbacks the resend timer presenter uses to drive the resend button and countdown text.
 */
package com.valmelia.booking.lib.ui.activities.account;

import com.arellomobile.mvp.MvpView;

public interface ResendTimerView extends MvpView {
    void setResendButtonAvailability(boolean available);

    void setTimerVisibility(boolean visible);

    void setTimerValue(String formattedValue);
}
