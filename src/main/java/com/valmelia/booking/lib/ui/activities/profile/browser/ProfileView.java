/*
 * Commands that ProfilePresenter sends to the profile screen: open options, editor or password
 * confirmation, refresh, logout and finish.
 */
package com.valmelia.booking.lib.ui.activities.profile.browser;

import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface ProfileView extends ProgressMvpView {
    void openOptionsMenu();

    void refreshInfo();

    void openPasswordConfirmation();

    void finish();

    void openProfileEditor();

    void onLogout();
}
