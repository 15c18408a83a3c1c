/*
 * Progress view whose only own command opens the pickup screen.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface RegistrationFinishView extends ProgressMvpView {

    void openPickupScreen();
}
