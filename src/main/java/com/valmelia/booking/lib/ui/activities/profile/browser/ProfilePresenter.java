/*
 * Drives the profile browser screen by turning each user action into a command on the view state,
 * and runs LoginManager's logout off the main thread before reacting to its result. init must be
 * called before any handler, because the manager, sync processor and notificator fields stay null
 * until then. For business profiles, editing continues only when onPasswordConfirmed is called.
 */
package com.valmelia.booking.lib.ui.activities.profile.browser;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class ProfilePresenter extends MvpPresenter<ProfileView> {

    private LoginManager loginManager;
    private SyncProcessor syncProcessor;
    private SyncProcessor.SyncNotificator notificator;

    public void init(LoginManager loginManager, SyncProcessor syncProcessor, SyncProcessor.SyncNotificator notificator) {
        this.loginManager = loginManager;
        this.syncProcessor = syncProcessor;
        this.notificator = notificator;
    }

    public void onOptionsClick() {
        getViewState().openOptionsMenu();
    }

    public void onEditProfileClicked() {
        // Business profiles must confirm their password first, and onPasswordConfirmed then opens
        // the editor; other profiles go straight to the editor.
        if (loginManager.getCurrentUser().getProfile() == Profile.BUSINESS) {
            getViewState().openPasswordConfirmation();
        } else {
            getViewState().openProfileEditor();
        }
    }

    public void onLogoutClicked() {
        getViewState().showProgress();

        // The logout runs on the IO scheduler and its result is handled on the main thread;
        // progress is hidden once the subscription ends, whichever way it ends.
        loginManager.logoutObservable(loginManager.getCurrentUser().getProfile())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnUnsubscribe(() -> getViewState().hideProgress())
            .subscribe(success -> {
                // The account-switch broadcast and the log event are sent whether logout succeeded
                // or not; success also stops sync, while failure closes the screen.
                notificator.sendBroadcastNotification(LoginManager.SWITCH_ACCOUNT);
                if (success) {
                    getViewState().onLogout();
                    syncProcessor.postStop();
                } else {
                    getViewState().finish();
                }
                ApplicationLog.logEvent("logOut", null);
            });
    }

    public void onPasswordConfirmed() {
        getViewState().openProfileEditor();
    }

    public void onProfileUpdated() {
        getViewState().refreshInfo();
    }
}
