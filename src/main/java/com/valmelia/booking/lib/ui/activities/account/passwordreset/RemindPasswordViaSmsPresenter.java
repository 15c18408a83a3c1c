/*
 * Validates an email, asks WsClient.remindPasswordViaSms for a reminder and reports progress,
 * success or failure to the view state. The network call runs on the io scheduler, and its result
 * is handled on the Android main thread. On success it hides progress, shows the keyboard,
 * notifies each attached listener with the email, then calls remindSuccessful. On failure it hides
 * progress, shows the keyboard and shows the error. init must come before the first request, and
 * the stored email feeds the no-argument onActionMade.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingBusinessLogic;

import java.util.LinkedList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class RemindPasswordViaSmsPresenter extends MvpPresenter<RemindPasswordViaSmsView> {
    /**
     * Listeners are called in attach order, and a listener attached twice is notified twice.
     */
    private List<OnPasswordResetSentListener> onPasswordResetSentListeners = new LinkedList<>();

    private WsClient wsClient;

    private String email;

    public interface OnPasswordResetSentListener {
        void onPasswordResetSent(String email);
    }

    public RemindPasswordViaSmsPresenter attach(OnPasswordResetSentListener listener) {
        onPasswordResetSentListeners.add(listener);
        return this;
    }

    public void init(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    public void onActionMade(String email) {
        this.email = email;
        remindPassword(email);
    }

    public void remindPassword(String email) {

            // Invalid input never reaches the network; instead the view gets a ValidationException
            // carrying ERROR_REMIND_EMAIL.
            if (BookingBusinessLogic.isEmailValid(false, email)) {
                getViewState().showProgress();
                wsClient.remindPasswordViaSms(email)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(wsResponse -> {
                            getViewState().hideProgress();
                            getViewState().showKeyboard();
                            for (OnPasswordResetSentListener listener : onPasswordResetSentListeners) {
                                listener.onPasswordResetSent(email);
                            }
                            getViewState().remindSuccessful();
                        }, (error) -> {
                            getViewState().hideProgress();
                            getViewState().showKeyboard();
                            // Errors other than BookingException are wrapped, so the view always
                            // receives a BookingException.
                            getViewState().showError(error instanceof BookingException ? (BookingException) error : new BookingException(error));
                        });
            } else {
                getViewState().showError(new ValidationException.Builder().addCode(ValidationException.ERROR_REMIND_EMAIL).build());
            }
    }

    public void setEmail(String email) {
        this.email = email;
        getViewState().showEmail(email);
    }

    /**
     * Retries with the email last stored by setEmail or by the one-argument onActionMade.
     */
    public void onActionMade() {
        remindPassword(email);
    }
}
