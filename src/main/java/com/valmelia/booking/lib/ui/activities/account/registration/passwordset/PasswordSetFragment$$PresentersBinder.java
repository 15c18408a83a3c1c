/*
 * Tells the Moxy MVP library which presenters a PasswordSetFragment needs and how to attach them.
 * getPresenterFields returns one PresenterField per presenter. For each field, the library uses
 * the tag, type and class given to its constructor to find an existing presenter or get a new one
 * from providePresenter. It then calls bind to write that presenter into the fragment's field.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.passwordset;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoPresenter;

import java.util.ArrayList;
import java.util.List;

public class PasswordSetFragment$$PresentersBinder extends PresenterBinder<PasswordSetFragment> {
    @Override
    public List<PresenterField<?, ? super PasswordSetFragment>> getPresenterFields() {
        List list = new ArrayList();
        list.add(new registrationInfoPresenterBinder());
        list.add(new passwordSetPresenterBinder());
        return list;
    }

    public class registrationInfoPresenterBinder extends PresenterField {
        public registrationInfoPresenterBinder() {
            // The tag "RegistrationInfoPresent" and the WEAK type must match the @InjectPresenter
            // annotation on the fragment's field, so that both describe the same presenter
            // instance.
            super("RegistrationInfoPresent", PresenterType.WEAK, null, RegistrationInfoPresenter.class);
        }

        /**
         * The unchecked casts need target to be a PasswordSetFragment and presenter to be a
         * RegistrationInfoPresenter; anything else throws ClassCastException.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PasswordSetFragment) target).registrationInfoPresenter = (RegistrationInfoPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new RegistrationInfoPresenter();
        }
    }

    public class passwordSetPresenterBinder extends PresenterField {
        public passwordSetPresenterBinder() {
            // This tag and type must stay identical to the @InjectPresenter annotation on
            // PasswordSetFragment.passwordSetPresenter.
            super("PasswordSetPresenter", PresenterType.WEAK, null, PasswordSetPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PasswordSetFragment) target).passwordSetPresenter = (PasswordSetPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new PasswordSetPresenter();
        }
    }
}
