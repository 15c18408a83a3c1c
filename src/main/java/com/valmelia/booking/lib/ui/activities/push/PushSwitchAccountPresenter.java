/*
 * Decides what the profile-switch screen shows and does. init stores the LoginManager and
 * notificator and writes a message naming the other profile. A button click either closes the
 * screen, when it picks the profile already in use, or switches profile in the background,
 * broadcasts, and then opens the notification screen. All view calls go through getViewState(), so
 * they still reach the view when issued while it is detached.
 */
package com.valmelia.booking.lib.ui.activities.push;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class PushSwitchAccountPresenter extends MvpPresenter<PushSwitchAccountView> {

    private LoginManager loginManager;
    private SyncProcessor.SyncNotificator notificator;

    public void init(LoginManager loginManager, SyncProcessor.SyncNotificator notificator) {
        this.loginManager = loginManager;
        this.notificator = notificator;
        updateLongMessage();
    }

    private void updateLongMessage() {
        String message;
        // A PRIVATE user sees the business account number and email, and any other profile sees
        // the personal email.
        if (loginManager.getCurrentUser().getProfile() == Profile.PRIVATE) {
            String accountNumber = loginManager.getProfileAccountNumber(Profile.BUSINESS);
            String email = loginManager.getProfileEmail(Profile.BUSINESS);
            message = FormatUtilities.getString(R.string.you_have_new_message_business, accountNumber, email);
        } else {
            String email = loginManager.getProfileEmail(Profile.PRIVATE);
            message = FormatUtilities.getString(R.string.you_have_new_message_personal, email);
        }
        getViewState().showLongMessage(message);
    }

    public void onBusinessButtonClicked() {
        handleButtonClick(Profile.BUSINESS);
    }

    public void onPersonalButtonClicked() {
        handleButtonClick(Profile.PRIVATE);
    }

    private void handleButtonClick(Profile profileToSwitch) {
        // For example, a PRIVATE user tapping Personal just closes the screen, while tapping
        // Business switches to BUSINESS and then opens the notification screen.
        if (loginManager.getCurrentUser().getProfile() == profileToSwitch) {
            getViewState().closeScreen();
        } else {
            switchProfile(profileToSwitch);
        }
    }

    private void switchProfile(Profile profileToSwitch) {
        if (loginManager.getCurrentUser().getProfile() != profileToSwitch) {
            getViewState().showProgress();
            // The switch and the broadcast run on the io scheduler and their outcome is delivered
            // on the main thread, where the view calls are made; progress is shown before the work
            // starts and hidden on both success and failure.
            Observable.fromCallable(() -> {
                loginManager.switchProfileInRuntime(profileToSwitch);
                notificator.sendBroadcastNotification();
                return null;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        getViewState().hideProgress();
                        getViewState().openNotificationScreen();
                    }, e -> {
                        getViewState().hideProgress();
                        // Any error thrown by the switch or the broadcast is wrapped in a
                        // BookingException before it goes to the view.
                        getViewState().showError(new BookingException(e));
                    });
        }
    }

}
