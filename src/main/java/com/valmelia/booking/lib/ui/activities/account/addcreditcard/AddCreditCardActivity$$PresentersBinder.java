/*
 * Tells the Moxy MVP library how to supply AddCreditCardActivity's presenter. It lists exactly one
 * presenter field. That field creates a new AddCreditCardPresenter on request and assigns the
 * instance to the activity's package-visible presenter field.
 */
package com.valmelia.booking.lib.ui.activities.account.addcreditcard;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class AddCreditCardActivity$$PresentersBinder extends PresenterBinder<AddCreditCardActivity> {
    @Override
    public List<PresenterField<?, ? super AddCreditCardActivity>> getPresenterFields() {
        List<PresenterField<?, ? super AddCreditCardActivity>> list = new ArrayList<>();
        list.add(new presenterBinder());
        return list;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            // LOCAL type and AddCreditCardPresenter class, with the remaining constructor
            // arguments left null.
            super(null, PresenterType.LOCAL, null, AddCreditCardPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((AddCreditCardActivity) target).presenter = (AddCreditCardPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            // Builds a fresh presenter with no arguments; its dependencies arrive later through
            // init in the activity.
            return new AddCreditCardPresenter();
        }
    }
}
