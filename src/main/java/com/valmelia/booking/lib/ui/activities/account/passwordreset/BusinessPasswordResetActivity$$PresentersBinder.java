/*
 * Tells the MVP library how to attach a BusinessPasswordResetPresenter to a
 * BusinessPasswordResetActivity. Its single PresenterField has the tag
 * "BusinessPasswordResetPresenter" and the WEAK type, creates the presenter on demand and writes
 * it into the activity's package-private presenter field. The fragment's binder declares the same
 * tag and type.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class BusinessPasswordResetActivity$$PresentersBinder extends PresenterBinder<BusinessPasswordResetActivity> {

    public class presenterBinder extends PresenterField {
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((BusinessPasswordResetActivity) target).presenter = (BusinessPasswordResetPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Builds the presenter with no arguments; its services and codes are supplied later by
            // the fragment's call to init.
            return new BusinessPasswordResetPresenter();
        }

        public presenterBinder() {
            super("BusinessPasswordResetPresenter", PresenterType.WEAK, null, BusinessPasswordResetPresenter.class);
        }
    }

    @Override
    public List<PresenterField<?, ? super BusinessPasswordResetActivity>> getPresenterFields() {
        List<PresenterField<?, ? super BusinessPasswordResetActivity>> dst = new ArrayList<>();
        // Returns a new list on each call, holding the one field.
        dst.add(new presenterBinder());
        return dst;
    }

}
