/*
 * Checks an email in two stages. First comes a local format check through
 * BookingBusinessLogic.isEmailValid, then a server check through WsClient.validateEmail that also
 * sends the account number. The account number arrives earlier through onAccountNumberChecked,
 * which this presenter receives as a listener of AccountNumberCheckPresenter, and init must supply
 * the WsClient before the first check. Each outcome is logged as a registration event and reported
 * to the view as onEmailChecked, an inline error or a modal error.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.email;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck.AccountNumberCheckPresenter;
import com.valmelia.booking.lib.utils.BundleBuilder;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class EmailPresenter extends MvpPresenter<EmailView> implements AccountNumberCheckPresenter.OnAccountNumberCheckedListener {
    public static final String TAG = "EmailPresenter";
    /**
     * Set only by onAccountNumberChecked; until that call, validateEmail receives null for it.
     */
    private String accountNumber;

    /**
     * Stored and returned through its getter and setter; onEmailEntered does not read it.
     */
    private String accountName;

    private WsClient wsClient;

    /**
     * Must run before a valid email reaches onEmailEntered, which calls wsClient without a null
     * check.
     */
    public void init(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    public void onEmailEntered(String email) {
        if (BookingBusinessLogic.isEmailValid(false, email)) {
            // Progress is shown only on the remote path; both callbacks below hide it again before
            // doing anything else.
            getViewState().showProgress();

            // The request runs on an IO thread and its callbacks run on the main thread, so the
            // view-state calls inside them happen on the UI thread.
            wsClient.validateEmail(email, accountNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(wsResponse -> {
                        getViewState().hideProgress();
                        ApplicationLog.logRegistrationEvent(ApplicationLog.RegistrationEvent.REGISTRATION_EVENT_SET_EMAIL, new BundleBuilder().put("success", "true").build());
                        getViewState().onEmailChecked(email);

                    }, error -> {
                        getViewState().hideProgress();
                        ApplicationLog.logRegistrationEvent(ApplicationLog.RegistrationEvent.REGISTRATION_EVENT_SET_EMAIL, new BundleBuilder().put("success", "false").put("error", "remote").build());
                        // Network failures open a modal with an empty title. Any other error is
                        // shown inline, wrapped in a BookingException unless it is one.
                        if (error instanceof CommunicationException && (((CommunicationException) error).isNetworkError())) {
                            getViewState().showModalError((BookingException) error, "");
                        } else {
                            getViewState().showError(error instanceof BookingException ? (BookingException) error : new BookingException(error));
                        }
                    });
        } else {
            // A locally invalid address produces a ValidationException and a log entry marked
            // local, without contacting the server.
            getViewState().showError(new ValidationException.Builder().addCode(1037).build());
            ApplicationLog.logRegistrationEvent(ApplicationLog.RegistrationEvent.REGISTRATION_EVENT_SET_EMAIL, new BundleBuilder().put("success", "false").put("error", "local").build());
        }
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    @Override
    public void onAccountNumberChecked(String accountNumber) {
        // Replaces any earlier number, so the most recently checked account number is the one sent
        // with the next email check.
        this.accountNumber = accountNumber;
    }
}
