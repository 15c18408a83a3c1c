package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.activities.account.ResendTimerPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.confirmationcode.ConfirmationCodePresenter;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Drives the registration pages: collects each checked value, moves to the next page and sends
 * the registration. A business account is requested and then waits for activation by e-mail link.
 * A personal account gets a code by SMS, which is confirmed on the last page before the user is
 * signed in.
 */
@InjectViewState
public class RegistrationPresenter extends MvpPresenter<RegistrationView> {

    private WsClient wsClient;
    private LoginManager loginManager;
    private BookingPropertiesProvider bookingPropertiesProvider;
    private SyncProcessor syncProcessor;
    private SyncProcessor.SyncNotificator notificator;

    private RegistrationFinishPresenter registrationFinishPresenter;
    private ConfirmationCodePresenter confirmationCodePresenter;
    private ResendTimerPresenter resendTimerPresenter;

    private boolean business;
    private boolean smsReceiverRegistered;
    private String accountNumber;
    private String accountName;
    private String name;
    private String email;
    private String phone;
    private String password;

    public RegistrationPresenter attach(RegistrationFinishPresenter registrationFinishPresenter) {
        this.registrationFinishPresenter = registrationFinishPresenter;
        return this;
    }

    public RegistrationPresenter attach(ConfirmationCodePresenter confirmationCodePresenter) {
        this.confirmationCodePresenter = confirmationCodePresenter;
        return this;
    }

    public RegistrationPresenter attach(ResendTimerPresenter resendTimerPresenter) {
        this.resendTimerPresenter = resendTimerPresenter;
        return this;
    }

    public void init(WsClient wsClient, LoginManager loginManager, BookingPropertiesProvider bookingPropertiesProvider,
                     SyncProcessor syncProcessor, SyncProcessor.SyncNotificator notificator) {
        this.wsClient = wsClient;
        this.loginManager = loginManager;
        this.bookingPropertiesProvider = bookingPropertiesProvider;
        this.syncProcessor = syncProcessor;
        this.notificator = notificator;
    }

    public void setProfileBusiness(boolean business) {
        this.business = business;
    }

    public void updateInfo() {
        getViewState().updateInfo(accountNumber, accountName, name, email, phone);
    }

    public void updateAccountNumber(String accountNumber, String accountName) {
        this.accountNumber = accountNumber;
        this.accountName = accountName;
        onPageCompleted();
    }

    public void updateName(String name) {
        this.name = name;
        onPageCompleted();
    }

    public void updateEmail(String email) {
        this.email = email;
        onPageCompleted();
    }

    /**
     * Business accounts and personal accounts with verification codes go on to the password page.
     * Otherwise the code page follows, and the code is sent now.
     */
    public void onPhoneChecked(String phone) {
        this.phone = phone;
        if (business || bookingPropertiesProvider.isVerificationCodeEnabled()) {
            onPageCompleted();
        } else {
            sendConfirmationCode(true);
        }
    }

    public void onPasswordSet(String password) {
        this.password = password;
        if (business) {
            registerBusinessAccount();
        } else {
            sendConfirmationCode(true);
        }
    }

    public void onEmailReceived(String email) {
        this.email = email;
        updateInfo();
    }

    public void onPhoneNumberReceived(String phone) {
        this.phone = phone;
        updateInfo();
    }

    public void onEmailFragmentSelected() {
        if (StringUtils.isEmpty(email) && bookingPropertiesProvider.requestEmailDuringRegistration()) {
            getViewState().readDefaultEmail();
        }
    }

    public void onPhoneFragmentSelected() {
        if (StringUtils.isEmpty(phone) && bookingPropertiesProvider.requestPhoneDuringRegistration()) {
            getViewState().readDefaultPhone();
        }
    }

    /**
     * The left button resends the code on this page.
     */
    public void onConfirmationCodeFragmentSelected() {
        getViewState().setLeftButtonVisible(true);
        if (!smsReceiverRegistered && bookingPropertiesProvider.readCodeFromSmsDuringRegistration()) {
            smsReceiverRegistered = true;
            getViewState().registerSmsReceiver();
        }
    }

    /**
     * Runs before the resend timer restarts, so a countdown still running blocks the resend.
     */
    public void onLeftButtonClicked() {
        if (resendTimerPresenter.resendAllowed()) {
            sendConfirmationCode(false);
        }
    }

    public void onBackPressed() {
        getViewState().hideError();
        getViewState().previousPage();
    }

    /**
     * Without verification codes the code sent by SMS is the account password.
     */
    public void onConfirmationCodeChecked(String code) {
        String loginPassword = bookingPropertiesProvider.isVerificationCodeEnabled() ? password : code;
        UserDetails userDetails = UserDetails.Companion.createUserDetails(Profile.PRIVATE, null, email, phone, name, loginPassword);
        getViewState().showProgress();
        Observable.fromCallable(() -> {
            loginManager.preloginValidation(userDetails);
            loginManager.login(userDetails);
            syncProcessor.launchSynchronisation();
            notificator.sendBroadcastNotification();
            return null;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    getViewState().hideProgress();
                    getViewState().openSuggestCreditCardScreen();
                }, this::onRequestFailed);
    }

    private void onPageCompleted() {
        getViewState().hideError();
        updateInfo();
        getViewState().nextPage();
    }

    /**
     * With verification codes the account is requested with the chosen password and the SMS
     * carries a code. Without them the server creates the account from the name and mobile and
     * sends its password by SMS. The returned SMS template lets the code be read from the message.
     */
    private void sendConfirmationCode(boolean openCodePage) {
        Observable<String> request;
        if (bookingPropertiesProvider.isVerificationCodeEnabled()) {
            request = register(Profile.PRIVATE);
        } else {
            String fullName = StringUtils.trimToEmpty(name);
            request = wsClient.prepareForPrivateUserRegistration(StringUtils.substringBefore(fullName, " "),
                    StringUtils.substringAfter(fullName, " ").trim(), phone);
        }
        getViewState().showProgress();
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(template -> {
                    getViewState().hideProgress();
                    confirmationCodePresenter.onTemplateReceived(template);
                    if (openCodePage) {
                        onPageCompleted();
                    }
                }, this::onRequestFailed);
    }

    /**
     * The data is kept for the activation screen, which resends the link and signs the user in
     * once the account is activated.
     */
    private void registerBusinessAccount() {
        getViewState().showProgress();
        register(Profile.BUSINESS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(template -> {
                    getViewState().hideProgress();
                    loginManager.saveBusinessRegistrationData(accountNumber, email, phone, name, password);
                    registrationFinishPresenter.updateInfo(accountNumber, name, email, phone, password, Profile.BUSINESS);
                    getViewState().openAccountActivationScreen(email);
                }, this::onRequestFailed);
    }

    private Observable<String> register(Profile profile) {
        UserDetails userDetails = UserDetails.Companion.createUserDetails(profile, accountNumber, email, phone, name, password);
        return Observable.fromCallable(() -> {
            loginManager.preregistrationValidation(userDetails);
            return userDetails;
        }).flatMap(details -> wsClient.register(details, password));
    }

    private void onRequestFailed(Throwable error) {
        getViewState().hideProgress();
        if (error instanceof CommunicationException && ((CommunicationException) error).isNetworkError()) {
            getViewState().showModalError((BookingException) error, "");
        } else {
            getViewState().showError(new BookingException(error));
        }
    }
}
