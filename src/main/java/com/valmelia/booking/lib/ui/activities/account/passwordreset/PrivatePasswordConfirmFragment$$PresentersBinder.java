/*
 * Tells the MVP library how to fill PrivatePasswordConfirmFragment's presenter field. A single
 * descriptor creates a PrivatePasswordConfirmPresenter with WEAK type under a literal tag and
 * assigns it to privatePasswordConfirmPresenter.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class PrivatePasswordConfirmFragment$$PresentersBinder extends PresenterBinder<PrivatePasswordConfirmFragment> {


    public class privatePasswordConfirmPresenterBinder extends PresenterField {


        public privatePasswordConfirmPresenterBinder() {
            // This literal tag is the same text as PasswordResetPresenter.TAG and matches the
            // fragment's @InjectPresenter annotation.
            super("PasswordResetPresenter", PresenterType.WEAK, null, PrivatePasswordConfirmPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PrivatePasswordConfirmFragment) target).privatePasswordConfirmPresenter = (PrivatePasswordConfirmPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // The new presenter has no LoginManager or email until the fragment calls init and
            // setEmail in onViewCreated.
            return new PrivatePasswordConfirmPresenter();
        }
    }


    @Override
    public List<PresenterField<?, ? super PrivatePasswordConfirmFragment>> getPresenterFields() {
        List<PresenterField<?, ? super PrivatePasswordConfirmFragment>> resultBinding = new ArrayList<>(1);

        resultBinding.add(new privatePasswordConfirmPresenterBinder());

        return resultBinding;
    }
}
