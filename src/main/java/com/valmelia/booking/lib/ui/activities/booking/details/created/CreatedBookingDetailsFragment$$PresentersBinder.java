/*
 * Tells the MVP library which presenters CreatedBookingDetailsFragment holds, how to create each
 * one and how to store it on the fragment. The library reads getPresenterFields, calls
 * providePresenter on each entry to get an instance, then calls bind to assign it to the matching
 * fragment field.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.created;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsPresenter;
import com.valmelia.booking.lib.ui.activities.booking.rating.DriverPhotoPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * DO NOT CHANGE THIS CLASS, IT IS GENERATED AUTOMATICALLY BY Moxy
 */
public class CreatedBookingDetailsFragment$$PresentersBinder extends PresenterBinder<CreatedBookingDetailsFragment> {

    @Override
    public List<PresenterField<?, ? super CreatedBookingDetailsFragment>> getPresenterFields() {
        // The list is rebuilt on each call with three entries, one per presenter field on the
        // fragment.
        List<PresenterField<?, ? super CreatedBookingDetailsFragment>> presenters = new ArrayList<>();

        presenters.add(new bookingDetailsPresenterBinder());
        presenters.add(new createdBookingPresenterBinder());
        presenters.add(new driverPhotoPresenterBinder());

        return presenters;
    }

    
    public class bookingDetailsPresenterBinder extends PresenterField {

        public bookingDetailsPresenterBinder() {
            // Each entry passes the LOCAL presenter type and the presenter class, with both
            // nullable arguments set to null.
            super(null, PresenterType.LOCAL, null, BookingDetailsPresenter.class);
        }

        /**
         * This assignment writes straight into the fragment field, so that field must stay
         * reachable from this package and keep its name and type.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((CreatedBookingDetailsFragment) target).bookingDetailsPresenter = (BookingDetailsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate) {
            // A new presenter with no arguments is returned, and the delegate argument is ignored.
            // Setup happens later, when the fragment calls init.
            return new BookingDetailsPresenter();
        }
    }
    
    public class createdBookingPresenterBinder extends PresenterField {

        public createdBookingPresenterBinder() {
            super(null, PresenterType.LOCAL, null, CreatedBookingPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((CreatedBookingDetailsFragment) target).createdBookingPresenter = (CreatedBookingPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate) {
            return new CreatedBookingPresenter();
        }
    }
    
    public class driverPhotoPresenterBinder extends PresenterField {

        public driverPhotoPresenterBinder() {
            super(null, PresenterType.LOCAL, null, DriverPhotoPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((CreatedBookingDetailsFragment) target).driverPhotoPresenter = (DriverPhotoPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate) {
            return new DriverPhotoPresenter();
        }
    }
    
}
