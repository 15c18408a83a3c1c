/*
 * Logs a private user in with a stored email and an entered password. onAction builds the
 * UserDetails, runs loginManager.login on an IO thread, and back on the main thread either opens
 * the pickup screen or shows the error and asks for the keyboard again. init must have set the
 * LoginManager before onAction. The email comes from setEmail or from onPasswordResetSent,
 * whichever ran last. The SMS methods pull a code from a message into the password field and pass
 * permission and receiver requests to the view, and onDestroy asks it to unregister the receiver.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.SmsHelper;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class PrivatePasswordConfirmPresenter extends MvpPresenter<PrivatePasswordConfirmView> implements RemindPasswordViaSmsPresenter.OnPasswordResetSentListener {

    private String email;
    private LoginManager loginManager;

    public void init(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void onAction(String password) {
        // Built before the background call, so the email and password are fixed at the moment of
        // the action.
        UserDetails userDetails = LoginManager.createUserDetails(Profile.PRIVATE, null, email, password);

        getViewState().showProgress();

        // login runs for its effect only. The callable's null result still emits one item in
        // RxJava 1, and that item drives the success branch.
        Observable.fromCallable(() -> {
            loginManager.login(userDetails);
            return null;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        o -> {
                            getViewState().openPickupScreen();
                            getViewState().hideProgress();
                        },
                        e -> {
                            // An error of another type is shown wrapped in a BookingException.
                            getViewState().showError(e instanceof BookingException ? (BookingException) e : new BookingException(e));
                            getViewState().hideProgress();
                            getViewState().showKeyboard();
                        });
    }

    @Override
    public void onPasswordResetSent(String email) {
        this.email = email;
    }

    public void onSmsReceived(String message) {
        // Extracts the code with the pattern from the remind_password_sms_pattern string resource
        // and puts the result in the password field.
        final String password = SmsHelper.getCodeFromRegex(message, FormatUtilities.getString(R.string.remind_password_sms_pattern));
        getViewState().setPassword(password);
    }

    public void onEmailFragmentSelected() {
        getViewState().requestSmsPermission();
    }

    public void onSmsPermissionGranted() {
        getViewState().registerSmsReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base cleanup, asks the view through the view state to unregister its SMS
        // receiver.
        getViewState().unregisterSmsReceiver();
    }
}
