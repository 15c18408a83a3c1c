/*
 * Tells the MVP library that PassengersEditorFragment owns one presenter field: a local
 * PassengersEditorPresenter built with its no-argument constructor and written straight into the
 * fragment's presenter field.
 */
package com.valmelia.booking.lib.ui.activities.booking.passengers;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class PassengersEditorFragment$$PresentersBinder extends PresenterBinder<PassengersEditorFragment> {
    @Override
    public List<PresenterField<?, ? super PassengersEditorFragment>> getPresenterFields() {
        ArrayList fields = new ArrayList();




        fields.add(new presenterBinder());
        return fields;
    }


    public class presenterBinder
            extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, PassengersEditorPresenter.class);
        }


        /**
         * This assigns the fragment's presenter field directly from another class, so that field
         * must not be private.
         */
        public void bind(Object target, MvpPresenter mvpPresenter) {
            ((PassengersEditorFragment) target).presenter = ((PassengersEditorPresenter) mvpPresenter);
        }


        public MvpPresenter<?> providePresenter(Object object) {
            return new PassengersEditorPresenter();
        }
    }
}
