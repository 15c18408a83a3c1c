/*
 * Supplies the presenter field list for PrivatePasswordResetFragment: one WEAK
 * RemindPasswordViaSmsPresenter under the tag "PasswordResetPresenter", created on demand and
 * written into the fragment's remindPasswordViaSmsPresenter field.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

// Generated code. Do not modify!
public class PrivatePasswordResetFragment$$PresentersBinder extends PresenterBinder<PrivatePasswordResetFragment> {

    @Override
    public List<PresenterField<?, ? super PrivatePasswordResetFragment>> getPresenterFields() {
        List<PresenterField<?, ? super PrivatePasswordResetFragment>> result = new ArrayList<>();
        // A single entry, so this presenter field is the only one the binder fills.
        result.add(new remindPasswordViaSmsPresenterBinder());
        return result;
    }

    public class remindPasswordViaSmsPresenterBinder extends PresenterField {

        public remindPasswordViaSmsPresenterBinder() {
            // The tag and WEAK type repeat the fragment's @InjectPresenter annotation; changing
            // one side without the other breaks the pairing.
            super("PasswordResetPresenter", PresenterType.WEAK, null, RemindPasswordViaSmsPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PrivatePasswordResetFragment) target).remindPasswordViaSmsPresenter = (RemindPasswordViaSmsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Built without a WsClient; the fragment supplies one later through init.
            return new RemindPasswordViaSmsPresenter();
        }

    }

}
