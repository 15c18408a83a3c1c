/*
 * Tells the presenter framework which presenter fields PrivatePasswordResetActivity has and how to
 * create and assign each one. getPresenterFields returns one PresenterField per presenter, in a
 * fixed order. For each field, the framework can call providePresenter to create a new instance
 * and bind to store it in the matching activity field.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class PrivatePasswordResetActivity$$PresentersBinder extends PresenterBinder<PrivatePasswordResetActivity> {
    @Override
    public List<PresenterField<?, ? super PrivatePasswordResetActivity>> getPresenterFields() {
        List<PresenterField<?, ? super PrivatePasswordResetActivity>> result = new ArrayList<>();
        result.add(new remindPasswordViaSmsPresenterBinder());
        result.add(new privatePasswordConfirmPresenterBinder());
        result.add(new passwordResetPresenterBinder());
        return result;
    }

    public class remindPasswordViaSmsPresenterBinder extends PresenterField {
        public remindPasswordViaSmsPresenterBinder() {
            // Tag, WEAK type and class match the @InjectPresenter annotation on the activity
            // field. All three binders use the same tag string and differ only in presenter class.
            super("PasswordResetPresenter", PresenterType.WEAK, null, RemindPasswordViaSmsPresenter.class);
        }

        /**
         * target must be a PrivatePasswordResetActivity and presenter the matching type, or the
         * casts throw ClassCastException.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PrivatePasswordResetActivity) target).remindPasswordViaSmsPresenter = (RemindPasswordViaSmsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateTarget) {
            // Ignores delegateTarget and returns a fresh presenter with no WsClient yet; the
            // activity wires it up in onCreate.
            return new RemindPasswordViaSmsPresenter();
        }
    }

    public class privatePasswordConfirmPresenterBinder extends PresenterField {
        public privatePasswordConfirmPresenterBinder() {
            super("PasswordResetPresenter", PresenterType.WEAK, null, PrivatePasswordConfirmPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PrivatePasswordResetActivity) target).privatePasswordConfirmPresenter = (PrivatePasswordConfirmPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateTarget) {
            return new PrivatePasswordConfirmPresenter();
        }
    }

    public class passwordResetPresenterBinder extends PresenterField {
        public passwordResetPresenterBinder() {
            super("PasswordResetPresenter", PresenterType.WEAK, null, PasswordResetPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PrivatePasswordResetActivity) target).passwordResetPresenter = (PasswordResetPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegateTarget) {
            return new PasswordResetPresenter();
        }
    }
}
