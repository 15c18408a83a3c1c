/*
 * Tells the Moxy MVP library which presenters a PhoneFragment needs and how to attach them.
 * getPresenterFields returns one PresenterField each for RegistrationInfoPresenter and
 * PhonePresenter. The library uses each field's tag, type and class to find an existing presenter
 * or get a new one from providePresenter, then calls bind to store it in the fragment.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.phone;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoPresenter;

import java.util.ArrayList;
import java.util.List;

public class PhoneFragment$$PresentersBinder extends PresenterBinder<PhoneFragment> {
    @Override
    public List<PresenterField<?, ? super PhoneFragment>> getPresenterFields() {
        List list = new ArrayList();
        list.add(new registrationInfoPresenterBinder());
        list.add(new phonePresenterBinder());
        return list;
    }

    public class registrationInfoPresenterBinder extends PresenterField {
        public registrationInfoPresenterBinder() {
            // "RegistrationInfoPresent" is the same tag the password step uses, so both fragments
            // can look up a RegistrationInfoPresenter stored under one key.
            super("RegistrationInfoPresent", PresenterType.WEAK, null, RegistrationInfoPresenter.class);
        }

        /**
         * The casts need target to be a PhoneFragment and presenter to be a
         * RegistrationInfoPresenter, or a ClassCastException follows.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PhoneFragment) target).registrationInfoPresenter = (RegistrationInfoPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new RegistrationInfoPresenter();
        }
    }

    public class phonePresenterBinder extends PresenterField {
        public phonePresenterBinder() {
            // This tag and type must stay identical to the @InjectPresenter annotation on
            // PhoneFragment.phonePresenter.
            super("PhonePresenter", PresenterType.WEAK, null, PhonePresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PhoneFragment) target).phonePresenter = (PhonePresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new PhonePresenter();
        }
    }
}
