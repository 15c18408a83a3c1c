/*
 * Tells the presenter framework which presenter AccountNumberFragment needs, how to create it and
 * how to assign it to the fragment's field. The single field entry uses the presenter's TAG and
 * the WEAK type.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class AccountNumberFragment$$PresentersBinder extends PresenterBinder<AccountNumberFragment> {
    public class accountNumberCheckPresenterBinder extends PresenterField {
        public accountNumberCheckPresenterBinder() {
            super(AccountNumberCheckPresenter.TAG, PresenterType.WEAK, null, AccountNumberCheckPresenter.class);
        }

        /**
         * Writes straight into the fragment's field, so that field must stay non-private and in
         * this package.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((AccountNumberFragment) target).accountNumberCheckPresenter = (AccountNumberCheckPresenter) presenter;
        }

        /**
         * Creates the presenter with its no-argument constructor, so its client stays unset until
         * init is called on it.
         */
        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new AccountNumberCheckPresenter();
        }
    }


    @Override
    public List<PresenterField<?, ? super AccountNumberFragment>> getPresenterFields() {
        ArrayList presenters = new ArrayList();
        presenters.add(new accountNumberCheckPresenterBinder());
        return presenters;
    }
}
