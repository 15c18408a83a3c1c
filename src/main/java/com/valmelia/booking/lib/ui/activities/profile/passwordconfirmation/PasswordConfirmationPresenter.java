/*
 * Decides what happens after a password check or a tap on the reset link, and talks to the
 * fragment only through the view state. Dependencies arrive through init, which has to run before
 * either handler. A password check compares the input with LoginManager's stored password and logs
 * an isPasswordInput event whether it succeeds or not. For business accounts, reset sends a remind
 * request on an IO thread and reports back on the main thread; other accounts go straight to the
 * private reset screen. onDestroy cancels the stored request.
 */
package com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.AccountInfo;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthFragment;
import com.valmelia.booking.lib.utils.BundleBuilder;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static org.apache.commons.lang3.StringUtils.defaultString;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

@InjectViewState
public class PasswordConfirmationPresenter extends MvpPresenter<PasswordConfirmationView> {

    public static final String TAG = "PasswordConfirmationPresenter";

    private LoginManager loginManager;
    private WsClient wsClient;
    /**
     * Holds the latest remind request so that onDestroy can cancel it.
     */
    private Subscription remindSubscription;

    public void init(LoginManager loginManager, WsClient wsClient) {
        this.loginManager = loginManager;
        this.wsClient = wsClient;
    }

    public void onResetPasswordClicked() {
        ApplicationLog.logEvent("openResetPassword", null);

        AccountInfo accountInfo = loginManager.getCurrentAccountInfo();

        // Business accounts get a reminder from the server. Any other account type skips the
        // network and opens the private reset flow with just the email.
        if (accountInfo.getAccountType() == AuthFragment.USER_BUSINESS) {
            getViewState().showProgress();
            // A null account number is sent as an empty string. The same defaulted value is passed
            // on to the confirm screen, so both sides see "" rather than null.
            remindSubscription = wsClient.remind(accountInfo.getEmail(), defaultString(accountInfo.getAccountNumber()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(wsResponse -> {
                        // Progress is hidden on both success and failure, keeping the show and
                        // hide calls paired.
                        getViewState().hideProgress();
                        getViewState().openPasswordResetConfirm(accountInfo.getEmail(), defaultString(accountInfo.getAccountNumber()));
                    }, e -> {
                        getViewState().hideProgress();
                        // Communication failures open the full-screen error through the activity.
                        // Any other failure becomes inline warning text built by
                        // ExceptionRenderer.
                        if (e instanceof CommunicationException) {
                            getViewState().showError(new BookingException(e));
                        } else {
                            ExceptionRenderer exceptionRenderer = new ExceptionRenderer();
                            getViewState().showWarning(exceptionRenderer.getUiMessage(new BookingException(e)));
                        }
                    });
        } else {
            getViewState().openPrivatePasswordReset(accountInfo.getEmail());
        }
    }

    public void onPasswordInputCompleted(String input) {
        // Blank input such as null, "" or "   " never reaches the password check: it shows the
        // type_password hint and logs success=false.
        if (isNotBlank(input)) {
            // On a match, the view finishes the activity, and the success event is still logged
            // afterwards in this same call.
            if (loginManager.isPasswordEquals(input)) {
                getViewState().onCorrectPassword();
                ApplicationLog.logEvent("isPasswordInput", new BundleBuilder()
                        .put("success", "true").build());
            } else {
                getViewState().showWarning(FormatUtilities.getString(R.string.error_wrong_password));
                ApplicationLog.logEvent("isPasswordInput", new BundleBuilder()
                        .put("success", "false").build());
            }
        } else {
            getViewState().showWarning(FormatUtilities.getString(R.string.type_password));
            ApplicationLog.logEvent("isPasswordInput", new BundleBuilder()
                    .put("success", "false").build());
        }
    }

    @Override
    public void onDestroy() {
        // Stops a pending remind call so that its callbacks do not reach a presenter that is
        // already destroyed.
        if (remindSubscription != null) {
            remindSubscription.unsubscribe();
        }
        super.onDestroy();
    }

}
