/*
 * Tells the MVP library how to fill EmailFragment's two presenter fields. getPresenterFields lists
 * one descriptor per field, first for RegistrationInfoPresenter and then for EmailPresenter. Each
 * descriptor names its presenter by tag and class and creates a new instance when the library has
 * none under that tag. Its bind method assigns that presenter to the matching fragment field.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.email;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInfoPresenter;

import java.util.ArrayList;
import java.util.List;

public class EmailFragment$$PresentersBinder extends PresenterBinder<EmailFragment> {

    @Override
    public List<PresenterField<?, ? super EmailFragment>> getPresenterFields() {
        List<PresenterField<?, ? super EmailFragment>> list = new ArrayList<>();

        list.add(new registrationInfoPresenterBinder());
        list.add(new emailPresenterBinder());

        return list;
    }

    public class registrationInfoPresenterBinder extends PresenterField {

        @SuppressWarnings("ConstantConditions")
		public registrationInfoPresenterBinder() {
            // This tag must equal the literal in EmailFragment's @InjectPresenter annotation for
            // registrationInfoPresenter character for character, or the two will not refer to the
            // same stored presenter.
            super("RegistrationInfoPresent", PresenterType.WEAK, null, RegistrationInfoPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((EmailFragment) target).registrationInfoPresenter = (RegistrationInfoPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new RegistrationInfoPresenter();
        }
    }

    public class emailPresenterBinder extends PresenterField {

        @SuppressWarnings("ConstantConditions")
		public emailPresenterBinder() {
            // Uses the same string as EmailPresenter.TAG, which the fragment's annotation refers
            // to.
            super("EmailPresenter", PresenterType.WEAK, null, EmailPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((EmailFragment) target).emailPresenter = (EmailPresenter) presenter;
        }

        /**
         * The new EmailPresenter has no WsClient yet; init must supply one before onEmailEntered
         * receives a valid address.
         */
        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new EmailPresenter();
        }
    }
}
