/*
 * Validates an email and asks the server to send the booking's receipt to it, reporting progress,
 * success or error to the view. init must run before onSendClicked, because the request needs the
 * stored client and booking id.
 */
package com.valmelia.booking.lib.ui.activities.booking.receipt;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingBusinessLogic;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class ReceiptPresenter extends MvpPresenter<ReceiptView> {

    private WsClient wsClient;
    private long bookingId;

    public void init(WsClient wsClient, long bookingId) {
        this.wsClient = wsClient;
        this.bookingId = bookingId;
    }

    public void onSendClicked(final String email) {
        // An invalid address never reaches the network; it shows a validation error with code 1037
        // instead.
        if (BookingBusinessLogic.isEmailValid(false, email)) {
            // Every view call goes through getViewState(), so it is recorded and replayed if the
            // fragment is recreated while the request is running.
            getViewState().showProgress();
            wsClient.sendReceipt(email, bookingId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> {
                                getViewState().hideProgress();
                                getViewState().receiptSent(email);
                            },
                            e -> {
                                getViewState().hideProgress();
                                // An error of another type is shown wrapped in a BookingException.
                                getViewState().showError(e instanceof BookingException ? (BookingException) e : new BookingException(e));
                            });
        } else {
            getViewState().showError(new ValidationException.Builder().addCode(1037).build());
        }
    }
}
