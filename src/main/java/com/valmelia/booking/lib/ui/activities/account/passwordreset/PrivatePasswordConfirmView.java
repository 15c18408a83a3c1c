/*
 * Contract for confirming a personal account password: SMS permission and receiver registration,
 * filling in the password, the keyboard and opening the pickup screen.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface PrivatePasswordConfirmView extends ProgressMvpView {

    void openPickupScreen();

    void requestSmsPermission();

    void registerSmsReceiver();

    void setPassword(String password);

    void unregisterSmsReceiver();

    void showKeyboard();
}
