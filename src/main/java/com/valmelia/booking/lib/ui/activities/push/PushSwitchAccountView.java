/*
 * View for switching account from a push notification: it shows a long message, closes, or opens
 * the notification screen.
 */
package com.valmelia.booking.lib.ui.activities.push;

import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface PushSwitchAccountView extends ProgressMvpView {

    void showLongMessage(String message);

    void closeScreen();

    void openNotificationScreen();
}
