/*
 * Tells the MVP library how to create and inject each presenter that RegistrationActivity declares
 * with @InjectPresenter. getPresenterFields returns one PresenterField per presenter field, each
 * carrying a tag, a presenter type and a class. providePresenter supplies a new instance when one
 * is needed, and bind stores that instance into the activity's matching field. The nine WEAK
 * binders use tags identical to the tag strings in the activity's annotations, while the
 * resend-timer binder passes a null tag with LOCAL type, matching its bare @InjectPresenter.
 * Binding writes package-private fields directly, so this class must stay in the activity's
 * package.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.ui.activities.account.ResendTimerPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck.AccountNumberCheckPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.confirmationcode.ConfirmationCodePresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.contactname.ContactNamePresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.email.EmailPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.passwordset.PasswordSetPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.phone.PhonePresenter;

import java.util.ArrayList;
import java.util.List;

public class RegistrationActivity$$PresentersBinder extends PresenterBinder<RegistrationActivity> {
    @Override
    public List<PresenterField<?, ? super RegistrationActivity>> getPresenterFields() {
        // Declared as a raw List so the raw PresenterField subclasses below can be added and
        // returned under the generic return type without casts. The list is rebuilt on every call,
        // so each call yields fresh binder objects.
        List presenterFields = new ArrayList<>();
        // One binder per annotated presenter field, added in the same order as the fields are
        // declared in the activity; each binder writes to a different activity field.
        presenterFields.add(new registrationPresenterBinder());
        presenterFields.add(new registrationInfoPresenterBinder());
        presenterFields.add(new registrationFinishPresenterBinder());
        presenterFields.add(new contactNamePresenterBinder());
        presenterFields.add(new accountNumberCheckPresenterBinder());
        presenterFields.add(new emailPresenterBinder());
        presenterFields.add(new phonePresenterBinder());
        presenterFields.add(new passwordSetPresenterBinder());
        presenterFields.add(new confirmationCodePresenterBinder());
        presenterFields.add(new resendTimerPresenterBinder());
        return presenterFields;
    }

    /**
     * Binder for the activity's registrationPresenter field. As a non-static inner class, each
     * instance holds a reference to the enclosing binder object.
     */
    public class registrationPresenterBinder extends PresenterField {
        public registrationPresenterBinder() {
            // The tag passed here must equal the tag in the field's @InjectPresenter annotation,
            // and the type must equal its WEAK type, so that the binder and the annotation
            // describe the same presenter.
            super("RegistrationPresenter", PresenterType.WEAK, null, RegistrationPresenter.class);
        }

        @Override
        public void bind(Object receiver, MvpPresenter presenter) {
            ((RegistrationActivity) receiver).registrationPresenter = (RegistrationPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateReceiver) {
            // delegateReceiver is ignored. The presenter is built with its no-argument constructor
            // and only gets its collaborators later, when the activity's onCreate calls init on
            // it.
            return new RegistrationPresenter();
        }
    }

    public class registrationInfoPresenterBinder extends PresenterField {
        public registrationInfoPresenterBinder() {
            // This tag string is used exactly as written and matches the annotation on
            // registrationInfoPresenter character for character; changing one without the other
            // breaks the pairing.
            super("RegistrationInfoPresent", PresenterType.WEAK, null, RegistrationInfoPresenter.class);
        }

        @Override
        public void bind(Object receiver, MvpPresenter presenter) {
            ((RegistrationActivity) receiver).registrationInfoPresenter = (RegistrationInfoPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateReceiver) {
            return new RegistrationInfoPresenter();
        }
    }

    public class registrationFinishPresenterBinder extends PresenterField {
        public registrationFinishPresenterBinder() {
            super("RegistrationFinishPresenter", PresenterType.WEAK, null, RegistrationFinishPresenter.class);
        }

        @Override
        public void bind(Object receiver, MvpPresenter presenter) {
            ((RegistrationActivity) receiver).registrationFinishPresenter = (RegistrationFinishPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateReceiver) {
            return new RegistrationFinishPresenter();
        }
    }

    public class contactNamePresenterBinder extends PresenterField {
        public contactNamePresenterBinder() {
            super("ContactNamePresenter", PresenterType.WEAK, null, ContactNamePresenter.class);
        }

        @Override
        public void bind(Object receiver, MvpPresenter presenter) {
            ((RegistrationActivity) receiver).contactNamePresenter = (ContactNamePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateReceiver) {
            return new ContactNamePresenter();
        }
    }

    public class accountNumberCheckPresenterBinder extends PresenterField {
        public accountNumberCheckPresenterBinder() {
            super("AccountNumberCheckPresenter", PresenterType.WEAK, null, AccountNumberCheckPresenter.class);
        }

        @Override
        public void bind(Object receiver, MvpPresenter presenter) {
            ((RegistrationActivity) receiver).accountNumberCheckPresenter = (AccountNumberCheckPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateReceiver) {
            return new AccountNumberCheckPresenter();
        }
    }

    public class emailPresenterBinder extends PresenterField {
        public emailPresenterBinder() {
            super("EmailPresenter", PresenterType.WEAK, null, EmailPresenter.class);
        }

        @Override
        public void bind(Object receiver, MvpPresenter presenter) {
            ((RegistrationActivity) receiver).emailPresenter = (EmailPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateReceiver) {
            return new EmailPresenter();
        }
    }

    public class phonePresenterBinder extends PresenterField {
        public phonePresenterBinder() {
            super("PhonePresenter", PresenterType.WEAK, null, PhonePresenter.class);
        }

        @Override
        public void bind(Object receiver, MvpPresenter presenter) {
            ((RegistrationActivity) receiver).phonePresenter = (PhonePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateReceiver) {
            return new PhonePresenter();
        }
    }

    public class passwordSetPresenterBinder extends PresenterField {
        public passwordSetPresenterBinder() {
            super("PasswordSetPresenter", PresenterType.WEAK, null, PasswordSetPresenter.class);
        }

        @Override
        public void bind(Object receiver, MvpPresenter presenter) {
            ((RegistrationActivity) receiver).passwordSetPresenter = (PasswordSetPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateReceiver) {
            return new PasswordSetPresenter();
        }
    }

    public class confirmationCodePresenterBinder extends PresenterField {
        public confirmationCodePresenterBinder() {
            // As with the info binder, this tag must stay identical to the annotation on
            // confirmationCodePresenter.
            super("ConfirmationCodePresent", PresenterType.WEAK, null, ConfirmationCodePresenter.class);
        }

        @Override
        public void bind(Object receiver, MvpPresenter presenter) {
            ((RegistrationActivity) receiver).confirmationCodePresenter = (ConfirmationCodePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateReceiver) {
            return new ConfirmationCodePresenter();
        }
    }

    public class resendTimerPresenterBinder extends PresenterField {
        public resendTimerPresenterBinder() {
            // Unlike the other binders, this one passes a null tag and LOCAL type, matching the
            // untagged @InjectPresenter on resendTimerPresenter. It is the only presenter in this
            // list not declared WEAK.
            super(null, PresenterType.LOCAL, null, ResendTimerPresenter.class);
        }

        @Override
        public void bind(Object receiver, MvpPresenter presenter) {
            ((RegistrationActivity) receiver).resendTimerPresenter = (ResendTimerPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateReceiver) {
            // Like the others, the new timer presenter has no dependencies until onCreate calls
            // its init with the properties provider.
            return new ResendTimerPresenter();
        }
    }
}
