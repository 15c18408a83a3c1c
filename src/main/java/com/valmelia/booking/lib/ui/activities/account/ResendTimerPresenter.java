/*
 * Drives a resend-code countdown. onSentRequest disables the resend button, shows the timer and
 * then updates it once a second until resendPeriod has elapsed. The active subscription doubles as
 * the lock and is non-null while counting down. init must be called first; otherwise resendPeriod
 * is 0 and the button is re-enabled on the first tick.
 */
package com.valmelia.booking.lib.ui.activities.account;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

@InjectViewState
public class ResendTimerPresenter extends MvpPresenter<ResendTimerView> {

    private Subscription remainingTimeSubscription;
    private int resendPeriod;

    public void init(BookingPropertiesProvider bookingPropertiesProvider) {
        resendPeriod = bookingPropertiesProvider.getResendCodeDelay();
    }

    public boolean resendAllowed() {
        return remainingTimeSubscription == null;
    }

    /**
     * A second request during a countdown is ignored, so the timer is never restarted midway.
     */
    public void onSentRequest() {
        if (remainingTimeSubscription != null) {
            return;
        }

        getViewState().setResendButtonAvailability(false);
        getViewState().setTimerVisibility(true);
        getViewState().setTimerValue(FormatUtilities.getString(R.string.remaining_resend_timer_confirmation, String.valueOf(resendPeriod)));

        remainingTimeSubscription = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // aLong is 0 on the first tick, one second after subscribing. With
                    // resendPeriod 30, the display reads 30, then 30, 29 ... 1, and at aLong 30
                    // the button is re-enabled.
                    if (resendPeriod - aLong > 0) {
                        getViewState().setTimerValue(FormatUtilities.getString(R.string.remaining_resend_timer_confirmation, String.valueOf(resendPeriod - aLong)));
                    } else {
                        getViewState().setResendButtonAvailability(true);
                        getViewState().setTimerVisibility(false);
                        unsubscribe();
                    }
                });
    }

    private void unsubscribe() {
        if (remainingTimeSubscription != null) {
            remainingTimeSubscription.unsubscribe();
            // Clearing the field is what makes resendAllowed return true again.
            remainingTimeSubscription = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unsubscribe();
    }
}
