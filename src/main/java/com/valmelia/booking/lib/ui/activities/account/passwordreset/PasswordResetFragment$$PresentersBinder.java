/*
 * Tells the MVP library how to fill PasswordResetFragment's presenter field. getPresenterFields
 * returns a single descriptor, which creates a PasswordResetPresenter keyed by
 * PasswordResetPresenter.TAG with WEAK type and assigns it to the fragment's
 * passwordResetPresenter field.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class PasswordResetFragment$$PresentersBinder extends PresenterBinder<PasswordResetFragment> {


    public class passwordResetPresenterBinder extends PresenterField {


        public passwordResetPresenterBinder() {
            // Tag and WEAK type repeat the values in the fragment's @InjectPresenter annotation.
            super(PasswordResetPresenter.TAG, PresenterType.WEAK, null, PasswordResetPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PasswordResetFragment) target).passwordResetPresenter = (PasswordResetPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Each call builds a presenter with its no-argument constructor, so it starts with
            // empty email, account number and user type until setData runs.
            return new PasswordResetPresenter();
        }
    }


    @Override
    public List<PresenterField<?, ? super PasswordResetFragment>> getPresenterFields() {
        List<PresenterField<?, ? super PasswordResetFragment>> resultBinding = new ArrayList<>(1);

        resultBinding.add(new passwordResetPresenterBinder());

        return resultBinding;
    }
}
