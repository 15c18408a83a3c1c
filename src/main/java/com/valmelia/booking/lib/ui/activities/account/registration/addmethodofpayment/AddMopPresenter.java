/*
 * Handles the payment method choice during registration. Choosing cash, or finishing the add-card
 * flow, stores that payment type's code under ".pr_default_mop" and moves on to the pickup screen,
 * while choosing card only opens the add-card screen. init must be called first, because
 * onCashClicked and onCardAdded write through the stored SharedPreferences.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.addmethodofpayment;

import android.content.SharedPreferences;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.model.PaymentType;

@InjectViewState
public class AddMopPresenter extends MvpPresenter<AddMopView> {

    private static final String TAG = "AddMopPresenter";

    private SharedPreferences sharedPreferences;

    public void init(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public void onCashClicked() {
        sharedPreferences.edit().putInt(".pr_default_mop", PaymentType.CASH.code()).apply();

        getViewState().openPickupScreen();
    }

    public void onCardClicked() {
        getViewState().openAddCardScreen();
    }

    public void onCardAdded() {
        sharedPreferences.edit().putInt(".pr_default_mop", PaymentType.CREDIT.code()).apply();

        getViewState().openPickupScreen();
    }
}
