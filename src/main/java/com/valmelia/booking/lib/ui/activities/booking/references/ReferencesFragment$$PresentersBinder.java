/*
 * Supplies the Moxy MVP library with the one presenter that ReferencesFragment uses.
 * getPresenterFields returns a single field descriptor of type LOCAL. Its providePresenter creates
 * the ReferencesPresenter, and its bind stores that presenter in the fragment's presenter field.
 */
package com.valmelia.booking.lib.ui.activities.booking.references;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class ReferencesFragment$$PresentersBinder extends PresenterBinder<ReferencesFragment> {

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, ReferencesPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((ReferencesFragment) target).presenter = (ReferencesPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // The presenter is built with no arguments; the fragment supplies the WsClient and
            // Reference later through init.
            return new ReferencesPresenter();
        }
    }

    @Override
    public List<PresenterField<?, ? super ReferencesFragment>> getPresenterFields() {
        List<PresenterField<?, ? super ReferencesFragment>> delegated = new ArrayList<PresenterField<?, ? super ReferencesFragment>>();
        delegated.add(new presenterBinder());
        return delegated;
    }
}
