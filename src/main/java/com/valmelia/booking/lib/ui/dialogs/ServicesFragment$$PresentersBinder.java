/*
 * Registers one presenter field for ServicesFragment with the MVP library. The field is a
 * local-type CheckBookingAvailabilityPresenter, which providePresenter creates and bind then
 * writes into the fragment's presenter field.
 */
package com.valmelia.booking.lib.ui.dialogs;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability.CheckBookingAvailabilityPresenter;

import java.util.ArrayList;
import java.util.List;

public class ServicesFragment$$PresentersBinder extends PresenterBinder<ServicesFragment> {
    @Override
    public List<PresenterField<?, ? super ServicesFragment>> getPresenterFields() {
        List presenters = new ArrayList<>();
        presenters.add(new presenterBinder());
        return presenters;
    }

    public class presenterBinder extends PresenterField {
        public presenterBinder() {
            super(null, PresenterType.LOCAL, null, CheckBookingAvailabilityPresenter.class);
        }

        /**
         * The unchecked casts require the delegate to be a ServicesFragment and the presenter to
         * be a CheckBookingAvailabilityPresenter.
         */
        @Override
        public void bind(Object delegate, MvpPresenter presenter) {
            ((ServicesFragment) delegate).presenter = (CheckBookingAvailabilityPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate) {
            // Builds the presenter with no arguments; the fragment's onViewCreated supplies its
            // web client afterwards.
            return new CheckBookingAvailabilityPresenter();
        }
    }
}
