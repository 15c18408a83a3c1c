/*
 * Holds the form values of the last registration step and turns them into a UserDetails for each
 * request. init supplies the collaborators, updateInfo or the setters fill the fields, and two
 * handlers act on them: resending calls register again, while continuing validates, logs in,
 * launches synchronisation and broadcasts a notification. Both run their work on an IO thread and
 * report back on the main thread through the view state as progress, an error or the pickup
 * screen.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.utils.BundleBuilder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class RegistrationFinishPresenter extends MvpPresenter<RegistrationFinishView> {
    public static final String TAG = "RegistrationFinishPresenter";
    private WsClient wsClient;
    private LoginManager loginManager;
    private SyncProcessor syncProcessor;
    private SyncProcessor.SyncNotificator notificator;
    private String accountNumber;
    private String name;
    private String email;
    private String phone;
    private String password;
    private Profile profile;

    /**
     * Until this runs, the four collaborator fields are null, so both request paths would throw.
     */
    public void init(WsClient wsClient, LoginManager loginManager,
                     SyncProcessor syncProcessor,
                     SyncProcessor.SyncNotificator notificator) {
        this.wsClient = wsClient;
        this.loginManager = loginManager;
        this.syncProcessor = syncProcessor;
        this.notificator = notificator;
    }

    /**
     * Sets all six fields at once; each request reads whatever values are set when it starts.
     */
    public void updateInfo(String accountNumber, String name, String email, String phone, String password, Profile profile) {
        this.accountNumber = accountNumber;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.password = password;
        this.profile = profile;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    /**
     * The response value is unused: success hides progress and logs the resend, and any failure
     * hides progress and shows it wrapped in a BookingException.
     */
    public void onResendClicked() {
        getViewState().showProgress();
        wsClient.register(UserDetails.Companion.createUserDetails(profile, accountNumber, email, phone, name, password),password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                s -> {
                    getViewState().hideProgress();
                    ApplicationLog.logEvent("RegistrationBAResendLink", null);
                }, e -> {
                    getViewState().hideProgress();
                    getViewState().showError(new BookingException(e));
                }
        );
    }

    public void onContinueClicked() {
        loginBusinessAccount(false);
    }

    public void loginBusinessAccount(boolean switchToPrivateProfile) {
        // Built on the calling thread before the background work starts, so setter calls after the
        // click do not affect this attempt.
        UserDetails userDetails = UserDetails.Companion.createUserDetails(profile,accountNumber, email, phone, name, password);
        getViewState().showProgress();
        // The steps run in this order on an IO thread; an exception in any step skips the rest and
        // reaches the error callback, so a failed validation means no login and no sync.
        Observable.fromCallable(() -> {
            loginManager.preloginValidation(userDetails);
            loginManager.login(userDetails);
            syncProcessor.launchSynchronisation();
            notificator.sendBroadcastNotification();
            // The profile switches to PRIVATE only when asked, and only after every earlier step
            // has succeeded; onContinueClicked passes false.
            if (switchToPrivateProfile) {
                loginManager.switchProfileInRuntime(Profile.PRIVATE);
            }
            return null;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        o -> {
                            getViewState().openPickupScreen();
                            ApplicationLog.logEvent("RegistrationBAEnd", new BundleBuilder().put("success", "true").build());
                        },
                        e -> {
                            getViewState().showError(new BookingException(e));
                            getViewState().hideProgress();
                            ApplicationLog.logEvent("RegistrationBAEnd", new BundleBuilder().put("success", "false").put("error", "remote").build());
                        }
                );
    }

}
