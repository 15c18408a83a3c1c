/*
 * Connects the fragment's two presenter fields to presenter instances. getPresenterFields
 * describes one field for PasswordConfirmationPresenter and one for PasswordResetPresenter. Each
 * description carries the same tag and WEAK type as the matching @InjectPresenter annotation in
 * the fragment. providePresenter creates a new presenter when one is needed, and bind writes the
 * instance straight into the fragment's package-private field.
 */
package com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetPresenter;

import java.util.ArrayList;
import java.util.List;

public class PasswordConfirmationFragment$$PresentersBinder extends PresenterBinder<PasswordConfirmationFragment> {
    @Override
    public List<PresenterField<?, ? super PasswordConfirmationFragment>> getPresenterFields() {
        List list = new ArrayList(2);
        list.add(new PasswordConfirmationFragment$$PresentersBinder.presenterBinder());
        list.add(new PasswordConfirmationFragment$$PresentersBinder.passwordResetPresenterBinder());
        return list;
    }

    /**
     * The tag string here equals PasswordConfirmationPresenter.TAG, the tag named in the
     * fragment's annotation for the same field.
     */
    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super("PasswordConfirmationPresenter", PresenterType.WEAK, null, PasswordConfirmationPresenter.class);
        }

        /**
         * Direct field write, so the fragment field must keep the name presenter and stay visible
         * from this package.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PasswordConfirmationFragment) target).presenter = (PasswordConfirmationPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            return new PasswordConfirmationPresenter();
        }
    }

    /**
     * Same pattern for the reset presenter; its tag is written as the literal
     * "PasswordResetPresenter" both here and in the fragment's annotation.
     */
    public class passwordResetPresenterBinder extends PresenterField {
        public passwordResetPresenterBinder() {
            super("PasswordResetPresenter", PresenterType.WEAK, null, PasswordResetPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PasswordConfirmationFragment) target).passwordResetPresenter = (PasswordResetPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            return new PasswordResetPresenter();
        }
    }
}
