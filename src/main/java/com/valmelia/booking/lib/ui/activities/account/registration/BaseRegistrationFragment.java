package com.valmelia.booking.lib.ui.activities.account.registration;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.base.BaseFragment;

/**
 * A page of a paged account flow. The host activity's Next button calls makeAction. Progress and
 * errors are shown by the host activity, which is a view of the same presenters, so a page only
 * overrides what it displays itself.
 */
public abstract class BaseRegistrationFragment extends BaseFragment implements RegistrationInfoView {

    public abstract void makeAction();

    @Override
    public void showInfo(String accountNumber, String accountName, String contactName, String email, String phone) {
    }

    @Override
    public void showModalError(BookingException exception, String title) {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(BookingException e) {
    }
}
