/*
 * Handles the password-reset screen. init stores the web-service client, the login manager, the
 * sync hooks and the request's confirmation code, account number and email.
 * onPasswordInputCompleted then sends the new password to the server off the main thread. If that
 * succeeds, handleSuccess checks whether an account number was requested and which profiles are
 * already logged in. It either logs in straight away or asks the view to open an account-choosing
 * screen, and the on...Chosen callbacks later finish that choice with the password kept in a
 * field. Every login goes through loginAsObservable, which logs in, starts a sync and sends a
 * broadcast on an io thread, then reports back on the main thread.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.support.annotation.NonNull;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import static com.valmelia.booking.lib.model.Profile.BUSINESS;
import static com.valmelia.booking.lib.model.Profile.PRIVATE;
import static com.valmelia.booking.lib.services.LoginManager.createUserDetails;

@InjectViewState
public class BusinessPasswordResetPresenter extends MvpPresenter<BusinessPasswordResetView> {
    public static final String TAG = "BusinessPasswordResetPresenter";
    private WsClient wsClient;
    private LoginManager loginManager;
    /**
     * Sent together with the new password to resetPassword.
     */
    private String confirmationCode;
    /**
     * A null or empty value marks the request as one for the private profile; any other value
     * marks it as a business request.
     */
    private String requestingAccountNumber;
    private String requestingEmail;
    /**
     * Always read from the business profile in init, whatever kind of request this is.
     */
    private String loggedInAccountNumber;
    /**
     * Only assigned in handleSuccess, so it stays null until a reset has succeeded.
     */
    private String loggedInEmail;
    private SyncProcessor syncProcessor;
    private SyncProcessor.SyncNotificator notificator;
    /**
     * Kept after submission so the account-choosing callbacks can log in with it later, without
     * asking again.
     */
    private String password;

    public void init(WsClient wsClient,
                     LoginManager loginManager,
                     SyncProcessor syncProcessor,
                     SyncProcessor.SyncNotificator notificator,
                     String confirmationCode,
                     String requestingAccountNumber,
                     String requestingEmail) {
        this.wsClient = wsClient;
        this.loginManager = loginManager;
        this.confirmationCode = confirmationCode;
        this.requestingAccountNumber = requestingAccountNumber;
        this.requestingEmail = requestingEmail;
        this.syncProcessor = syncProcessor;
        this.notificator = notificator;

        loggedInAccountNumber = loginManager.getProfileAccountNumber(Profile.BUSINESS);
    }

    /**
     * Stores the password before the request so the later callbacks can use it. The request runs
     * on an io thread, and its result is observed on the main thread so the view is only touched
     * there. Both outcomes hide the progress shown here.
     */
    public void onPasswordInputCompleted(String password) {
        this.password = password;

        getViewState().showProgress();

        wsClient.resetPassword(confirmationCode, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            getViewState().hideProgress();
                            // handleSuccess may start a login, which shows and hides its own
                            // progress.
                            handleSuccess(password);
                        }, e -> {
                            getViewState().hideProgress();

                            getViewState().showError(new BookingException(e));
                        }
                );
    }

    /**
     * Runs only after a successful reset. For example, a request with an empty account number
     * while nobody is logged in logs in as PRIVATE and opens the pickup screen. A request for
     * account "A1" while a business user with the same email is logged in logs in as BUSINESS and
     * opens the edit-profile screen.
     */
    private void handleSuccess(String password) {
        final boolean isPrivate = StringUtils.isEmpty(requestingAccountNumber);

        getViewState().hideKeyboard();

        // The email is read from the profile that matches the request, so the email comparisons
        // that follow compare like with like.
        loggedInEmail = loginManager.getProfileEmail(isPrivate ? Profile.PRIVATE : Profile.BUSINESS);

        if (isPrivate) {
            if (hasNoLogin()) {

                // Unlike the other login paths, this error handler wraps every throwable, even one
                // that is already a BookingException.
                loginAsObservable(createUserDetails(PRIVATE, requestingAccountNumber, requestingEmail, password))
                        .subscribe(vo -> getViewState().openPickupScreen(),
                                throwable -> getViewState().showError(new BookingException(throwable)));
            } else {
                handlePersonalPasswordReset(password);
            }
        } else {
            if (hasNoLogin()) {

                loginAsObservable(createUserDetails(BUSINESS, requestingAccountNumber, requestingEmail, password))
                        .subscribe(aVoid -> getViewState().openPickupScreen(),
                                throwable -> getViewState().showError(throwable instanceof BookingException ? (BookingException) throwable : new BookingException(throwable)));

            } else {
                handleBusinessPasswordReset(password);
            }
        }
    }

    /**
     * Reached only when some profile is logged in. A business login leads to the generic choosing
     * screen with isPrivate true. A matching private email leads to a new login. Any other email
     * leads to the private choosing screen, which shows both emails.
     */
    private void handlePersonalPasswordReset(String password) {
        if (loginManager.isLoggedInAs(BUSINESS)) {
            getViewState().openAccountChoosingScreen(requestingAccountNumber, requestingEmail, true);
        } else if (loggedInEmail.equals(requestingEmail)) {
            loginAsObservable(createUserDetails(PRIVATE, requestingAccountNumber, requestingEmail, password))
                    .subscribe(aVoid -> getViewState().openPickupScreen(),
                            throwable -> getViewState().showError(throwable instanceof BookingException ? (BookingException) throwable : new BookingException(throwable)));
        } else {
            getViewState().openPrivateAccountChoosingScreen(loggedInEmail, requestingEmail);
        }
    }

    /**
     * The business counterpart of handlePersonalPasswordReset. It checks the current user's
     * profile instead of isLoggedInAs, and a successful login here opens the edit-profile screen
     * rather than the pickup screen.
     */
    private void handleBusinessPasswordReset(String password) {
        if (loginManager.getCurrentUser().getProfile() == PRIVATE) {
            getViewState().openAccountChoosingScreen(requestingAccountNumber, requestingEmail, false);
        } else if (loggedInEmail.equals(requestingEmail)) {
            loginAsObservable(createUserDetails(BUSINESS, requestingAccountNumber, requestingEmail, password))
                    .subscribe(aVoid -> getViewState().openEditProfileScreen(),
                            throwable -> getViewState().showError(throwable instanceof BookingException ? (BookingException) throwable : new BookingException(throwable)));
        } else {
            getViewState().openBusinessAccountChoosingScreen(loggedInAccountNumber, loggedInEmail,
                    requestingAccountNumber, requestingEmail);
        }
    }

    /**
     * True when stored business credentials exist and the request differs from them in the account
     * number or the email.
     */
    private boolean requestedForAnotherBusinessAccount() {
        return hasLoggedInCredentials()
                && !requestingIsSameAsLoggedIn(loggedInAccountNumber, loggedInEmail, requestingAccountNumber, requestingEmail);
    }

    private boolean hasNoLogin() {
        return !loginManager.isLoggedInAs(BUSINESS) && !loginManager.isLoggedInAs(PRIVATE);
    }

    @NonNull
    private Observable<Object> loginAsObservable(UserDetails userDetails) {
        return Observable.fromCallable(() -> {
            loginManager.login(userDetails);
            syncProcessor.launchSynchronisation();
            notificator.sendBroadcastNotification();
            return null;
        })
                .first()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> getViewState().showProgress())
                .doOnUnsubscribe(() -> getViewState().hideProgress());
    }

    /**
     * Both values must be non-blank. Because loggedInEmail is null before handleSuccess runs, this
     * is false until a reset has succeeded.
     */
    private boolean hasLoggedInCredentials() {
        return StringUtils.isNotBlank(loggedInAccountNumber) && StringUtils.isNotBlank(loggedInEmail);
    }

    /**
     * Both the account number and the email must match exactly, using case-sensitive equals.
     */
    private boolean requestingIsSameAsLoggedIn(String loggedInAccountNumber, String loggedInEmail, String requestingAccountNumber, String requestingEmail) {
        return loggedInAccountNumber.equals(requestingAccountNumber) && loggedInEmail.equals(requestingEmail);
    }

    /**
     * Choosing PRIVATE just continues to the pickup screen without logging in again. Any other
     * choice logs in as BUSINESS with the requested credentials and the saved password.
     */
    public void onAccountChosen(Profile profile) {
        if (profile == Profile.PRIVATE) {
            getViewState().openPickupScreen();
        } else {
            loginWithCredentials(BUSINESS, requestingAccountNumber, requestingEmail, password);
        }
    }

    /**
     * The mirror of onAccountChosen: keeping BUSINESS skips the login, and any other choice logs
     * in as PRIVATE with no account number.
     */
    public void onResetPersonalAccountChosen(Profile profile) {
        if (profile == BUSINESS) {
            getViewState().openPickupScreen();
        } else {
            loginWithCredentials(PRIVATE, null, requestingEmail, password);
        }
    }

    /**
     * When needsLogin is false, the current session is kept and the pickup screen opens directly.
     */
    public void onBusinessAccountChosen(boolean needsLogin) {
        if (!needsLogin) {
            getViewState().openPickupScreen();
        } else {
            loginWithCredentials(BUSINESS, requestingAccountNumber, requestingEmail, password);
        }
    }

    public void onPrivateAccountChosen(boolean needsLogin) {
        if (!needsLogin) {
            getViewState().openPickupScreen();
        } else {
            loginWithCredentials(PRIVATE, null, requestingEmail, password);
        }
    }

    /**
     * Used by all four choice callbacks; on success they always end on the pickup screen. A
     * BookingException is passed to the view unchanged, and any other error is wrapped first.
     */
    private void loginWithCredentials(Profile profile, String accountNumber, String email, String password) {
        loginAsObservable(createUserDetails(profile, accountNumber, email, password))
                .subscribe(o -> getViewState().openPickupScreen(),
                        throwable -> getViewState().showError(throwable instanceof BookingException ? (BookingException) throwable : new BookingException(throwable)));
    }

    /**
     * A private current user, or a request for a different business account, leads back to the
     * hamburger menu. Stored business credentials lead to the password screen. Otherwise the login
     * screen opens, and its private flag is derived the same way handleSuccess derives it.
     */
    public void onBackPressed() {
        getViewState().hideKeyboard();

        if (loginManager.getCurrentUser().getProfile() == PRIVATE || requestedForAnotherBusinessAccount()) {
            getViewState().openHamburgerMenu();
        } else {
            if (hasLoggedInCredentials()) {
                getViewState().openPasswordScreen();
            } else {
                getViewState().openLoginScreen(StringUtils.isEmpty(requestingAccountNumber), requestingAccountNumber, requestingEmail);
            }
        }
    }

    /**
     * An immutable pair of an account number and an email.
     */
    private static class Credentials {
        private final String accountNumber;
        private final String email;

        public Credentials(String accountNumber, String email) {
            this.accountNumber = accountNumber;
            this.email = email;
        }
    }
}
