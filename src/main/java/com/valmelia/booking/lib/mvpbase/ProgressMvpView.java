package com.valmelia.booking.lib.mvpbase;

import com.arellomobile.mvp.MvpView;
import com.valmelia.booking.lib.exception.BookingException;

/**
 * View that shows a progress indicator while work runs and reports its errors.
 */
public interface ProgressMvpView extends MvpView {

    void showProgress();

    void hideProgress();

    void showError(BookingException e);
}
