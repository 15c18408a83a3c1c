/*
 * Drives the drawer footer and profile switching for a user who may hold both a private and a
 * business profile. init must supply the LoginManager and sync notifier first, because every
 * method reads the current user through loginManager. loadInfo builds the footer label.
 * onFooterClicked either switches to the other profile or asks to add it. switchProfile performs
 * the switch off the main thread, broadcasts a sync notification and reports the outcome to the
 * view state.
 */
package com.valmelia.booking.lib.ui.activities.drawerbase;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.AuthenticationException;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class DrawerPresenter extends MvpPresenter<DrawerView> {
    private LoginManager loginManager;
    private SyncProcessor.SyncNotificator notificator;

    public void init(LoginManager loginManager, SyncProcessor.SyncNotificator notificator) {
        this.loginManager = loginManager;
        this.notificator = notificator;
    }

    /**
     * Requests the business login screen (true) only while the private profile is current;
     * otherwise nothing happens.
     */
    public void businessSelectedAsCurrent() {
        if (loginManager.getCurrentUser().getProfile() == Profile.PRIVATE) {
            getViewState().showLoginScreen(true);
        }
    }

    public void privateSelectedAsCurrent() {
        if (loginManager.getCurrentUser().getProfile() == Profile.BUSINESS) {
            getViewState().showLoginScreen(false);
        }
    }

    public void loadInfo() {
        Profile currentProfile = loginManager.getCurrentUser().getProfile();
        boolean hasSecondProfile = loginManager.hasSecondProfile(currentProfile);
        // The label names the opposite profile. For example, a private user with a business
        // profile gets switch_to formatted with the business label, and without one gets
        // add_account with that label.
        String account = FormatUtilities.getString(currentProfile.isPrivate() ? R.string.business_account : R.string.private_account);
        int textId = hasSecondProfile ? R.string.switch_to : R.string.add_account;
        String text = FormatUtilities.getString(textId, account);
		getViewState().showFooter(text, currentProfile.isPrivate());
    }

    public void onFooterClicked() {
        Profile currentProfile = loginManager.getCurrentUser().getProfile();
        if (loginManager.hasSecondProfile(currentProfile)) {
            switchProfile(currentProfile.isPrivate() ? Profile.BUSINESS : Profile.PRIVATE);
        } else {
            getViewState().showAddAccountDialog(currentProfile.isPrivate());
        }
    }

    private void switchProfile(Profile profile) {
        // Asking for the profile that is already current does nothing, so no progress indicator
        // appears.
        if (loginManager.getCurrentUser().getProfile() != profile) {
            getViewState().showProgress();
            // The switch and the broadcast run on an io thread, and the broadcast is sent only if
            // switchProfileInRuntime returns without throwing. Both view callbacks run back on the
            // main thread.
            Observable.fromCallable(() -> {
                loginManager.switchProfileInRuntime(profile);
                notificator.sendBroadcastNotification();
                return null;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        getViewState().hideProgress();
                        getViewState().accountSwitched();
                    }, e -> {
                        getViewState().hideProgress();
                        if (e instanceof AuthenticationException) {
                            getViewState().showSelectAccountType();
                        } else
                            getViewState().showError(new BookingException(e));
                    });

        }
    }

}
