/*
 * Checks an account number entered during registration. An empty value is rejected locally;
 * otherwise the number goes to the web-service client off the main thread, and the outcome is
 * pushed to the view state and to attached listeners. init must be called before
 * checkAccountNumber, because the client and the remind-password flag are only set there. Each
 * outcome also logs a RegistrationBANumberSet event whose bundle marks success, a remote error or
 * a local error.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.utils.BundleBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class AccountNumberCheckPresenter extends MvpPresenter<AccountNumberCheckView> {

    public static final String TAG = "AccountNumberCheckPresenter";

    private WsClient wsClient;
    private boolean forRemindPassword;
    /**
     * Listeners run in the order they were attached, after the view has been told. Nothing removes
     * them or filters duplicates, so attaching the same listener twice notifies it twice.
     */
    private List<OnAccountNumberCheckedListener> onAccountNumberCheckedListeners = new ArrayList<>();

    public void init(WsClient wsClient, boolean forRemindPassword) {
        this.wsClient = wsClient;
        this.forRemindPassword = forRemindPassword;
    }

    /**
     * Returns this so several listeners can be attached in one chained expression.
     */
    public AccountNumberCheckPresenter attachOnAccountNumberCheckedListener(OnAccountNumberCheckedListener listener) {
        onAccountNumberCheckedListeners.add(listener);
        return this;
    }

    public void checkAccountNumber(String accountNumber) {
        // StringUtils.isNotEmpty is false for both null and an empty string, so either one goes to
        // the local validation error below and no request is made.
        if (StringUtils.isNotEmpty(accountNumber)) {

            getViewState().showProgress();

            // The request runs on the io scheduler, and both callbacks are delivered on the
            // Android main thread, so the view-state calls inside them happen there.
            wsClient.validateCustomerAccount(accountNumber, forRemindPassword)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            accountName -> {
                                ApplicationLog.logEvent("RegistrationBANumberSet", new BundleBuilder().put("success", "true").build());
                                // Progress is hidden before the view and listeners hear the
                                // result, so they already see a finished state.
                                getViewState().hideProgress();
                                getViewState().onAccountNumberChecked(accountNumber, accountName);
                                for (OnAccountNumberCheckedListener listener : onAccountNumberCheckedListeners) {
                                    listener.onAccountNumberChecked(accountNumber);
                                }
                            },
                            error -> {
                                ApplicationLog.logEvent("RegistrationBANumberSet", new BundleBuilder().put("error", "remote").build());
                                getViewState().hideProgress();
                                // Only network-level communication failures get a modal dialog,
                                // and its title is empty. Any other failure goes to showError,
                                // wrapped in a BookingException when it is not one already.
                                if (error instanceof CommunicationException && ((CommunicationException) error).isNetworkError()) {
                                    getViewState().showModalError((BookingException) error, "");
                                } else {
                                    getViewState().showError(error instanceof BookingException ? (BookingException) error : new BookingException(error));
                                }
                            }

                    );
        } else {
            getViewState().showError(new ValidationException.Builder().addCode(ValidationException.ERROR_P_AC_NUMBER).build());
            ApplicationLog.logEvent("RegistrationBANumberSet", new BundleBuilder().put("error", "local").build());
        }
    }

    public interface OnAccountNumberCheckedListener {
        void onAccountNumberChecked(String accountNumber);
    }
}
