/*
 * Tells the MVP library how to give NewPasswordFragment its presenter: a single presenter field,
 * created fresh by providePresenter and written into the fragment's presenter field by bind.
 * Because that field is package-private, this class has to stay in the same package as the
 * fragment.
 */
package com.valmelia.booking.lib.ui.activities.profile.newpassword;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class NewPasswordFragment$$PresentersBinder extends PresenterBinder<NewPasswordFragment> {
    @Override
    public List<PresenterField<?, ? super NewPasswordFragment>> getPresenterFields() {
        List<PresenterField<?, ? super NewPasswordFragment>> presenters = new ArrayList<>(1);
        presenters.add(new presenterBinder());
        return presenters;
    }


    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            // LOCAL with no tag scopes the presenter to this fragment rather than sharing it under
            // a global key.
            super(null, PresenterType.LOCAL, null, NewPasswordPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((NewPasswordFragment) target).presenter = (NewPasswordPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate) {
            return new NewPasswordPresenter();
        }
    }

}
