/*
 * Tells the presenter library how to create FlightDetailsFragment's presenter and inject it.
 * getPresenterFields returns a single field descriptor. Its providePresenter builds a
 * FlightDetailsPresenter with no arguments, and bind assigns that presenter to the fragment's
 * flightDetailsPresenter field. That field must therefore stay accessible from this package and
 * keep its name.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.flightdetails;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class FlightDetailsFragment$$PresentersBinder extends PresenterBinder<FlightDetailsFragment> {

    @Override
    public List<PresenterField<?, ? super FlightDetailsFragment>> getPresenterFields() {
        List<PresenterField<?, ? super FlightDetailsFragment>> presenters = new ArrayList<>(1);

        presenters.add(new flightDetailsPresenterBinder());

        return presenters;
    }

    public class flightDetailsPresenterBinder extends PresenterField {
        public flightDetailsPresenterBinder() {
            // LOCAL scopes the presenter to this fragment rather than sharing it under a global
            // tag.
            super(null, PresenterType.LOCAL, null, FlightDetailsPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((FlightDetailsFragment) target).flightDetailsPresenter = (FlightDetailsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // The presenter is built without dependencies; the fragment supplies WsClient later
            // through init.
            return new FlightDetailsPresenter();
        }
    }
}
