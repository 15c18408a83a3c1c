package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

/**
 * Shared by tag between the registration activity and its pages, so every page receives the data
 * collected so far.
 */
@InjectViewState
public class RegistrationInfoPresenter extends MvpPresenter<RegistrationInfoView> {

    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
        getViewState().showInfo(accountNumber, accountName, contactName, email, phone);
    }
}
