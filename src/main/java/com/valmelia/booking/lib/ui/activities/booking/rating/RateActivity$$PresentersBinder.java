/*
 * Supplies the MVP framework with two presenter fields for RateActivity, one for
 * RateBookingPresenter and one for DriverPhotoPresenter. getPresenterFields builds a new list
 * holding both fields on each call. For each field, providePresenter creates the presenter and
 * bind stores it in the matching activity field, so the activity can use its presenters once
 * binding has run.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class RateActivity$$PresentersBinder extends PresenterBinder<RateActivity> {
    @Override
    public List<PresenterField<?, ? super RateActivity>> getPresenterFields() {
        List<PresenterField<?, ? super RateActivity>> presenters = new ArrayList<>();
        // Rating presenter first, then the driver photo presenter; the framework receives them in
        // this order.
        presenters.add(new rateBookingPresenterBinder());
        presenters.add(new driverPhotoPresenterBinder());
        return presenters;
    }

    public class rateBookingPresenterBinder extends PresenterField {
        public rateBookingPresenterBinder() {
            super(null, PresenterType.LOCAL, null, RateBookingPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((RateActivity) target).rateBookingPresenter = (RateBookingPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Ignores the delegated argument and builds a presenter with no dependencies;
            // RateActivity.onCreate supplies them later through init.
            return new RateBookingPresenter();
        }
    }

    public class driverPhotoPresenterBinder extends PresenterField {
        public driverPhotoPresenterBinder() {
            super(null, PresenterType.LOCAL, null, DriverPhotoPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((RateActivity) target).driverPhotoPresenter = (DriverPhotoPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            return new DriverPhotoPresenter();
        }
    }
}
