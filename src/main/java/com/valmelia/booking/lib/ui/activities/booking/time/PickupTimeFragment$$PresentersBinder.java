/*
 * Supplies the MVP library with the single presenter that PickupTimeFragment needs. It describes
 * how to create that presenter and how to put it into the fragment's presenter field.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class PickupTimeFragment$$PresentersBinder extends PresenterBinder<PickupTimeFragment> {

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            // Declares a LOCAL presenter with no tag and no presenter id, bound to the
            // PickupTimePresenter class.
            super(null, PresenterType.LOCAL, null, PickupTimePresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PickupTimeFragment) target).presenter = (PickupTimePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // The delegated argument is ignored; every call builds a fresh presenter with no
            // constructor arguments.
            return new PickupTimePresenter();
        }

    }

    @Override
    public List<PresenterField<?, ? super PickupTimeFragment>> getPresenterFields() {
        // A new list holding one field is built on each call.
        List presenterFields = new ArrayList<>();

        presenterFields.add(new presenterBinder());
        return presenterFields;
    }

}
