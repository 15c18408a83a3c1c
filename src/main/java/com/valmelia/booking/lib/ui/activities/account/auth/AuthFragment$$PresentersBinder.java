/*
 * Tells the Moxy library how to supply AuthFragment's presenter. getPresenterFields lists one
 * field binding: it creates a new AuthPresenter and assigns it to the fragment's authPresenter
 * field.
 */
package com.valmelia.booking.lib.ui.activities.account.auth;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class AuthFragment$$PresentersBinder extends PresenterBinder<AuthFragment> {

    @Override
    public List<PresenterField<?, ? super AuthFragment>> getPresenterFields() {
        List<PresenterField<?, ? super AuthFragment>> presenters = new ArrayList<>();

        PresenterField<?, ? super AuthFragment> presenterField;

        // com.valmelia.booking.lib.ui.activities.account.auth.AuthPresenter AuthFragment.authPresenter
        presenterField = new authPresenterBinder();
        presenters.add(presenterField);

        return presenters;
    }

    public class authPresenterBinder extends PresenterField {

        public authPresenterBinder() {
            // The tag and LOCAL type match the @InjectPresenter annotation on
            // AuthFragment.authPresenter. If one changes and the other doesn't, the two no longer
            // match.
            super("PasswordResetPresenter", PresenterType.LOCAL, null, AuthPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((AuthFragment) target).authPresenter = (AuthPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            return new AuthPresenter();
        }
    }
}
