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
        List<PresenterField<?, ? super CreatedBookingDetailsFragment>> presenters = new ArrayList<>();

        presenters.add(new bookingDetailsPresenterBinder());
        presenters.add(new createdBookingPresenterBinder());
        presenters.add(new driverPhotoPresenterBinder());

        return presenters;
    }

    
    public class bookingDetailsPresenterBinder extends PresenterField<CreatedBookingDetailsFragment, BookingDetailsPresenter> {

        public bookingDetailsPresenterBinder() {
            // Each presenter is local to this fragment and has no tag. providePresenter creates a
            // new instance whenever Moxy needs one.
            super(null, PresenterType.LOCAL, null, BookingDetailsPresenter.class);
        }

        @Override
        public void bind(CreatedBookingDetailsFragment target, BookingDetailsPresenter presenter) {
            // The binder writes the fragment field directly, which is why those fields must stay
            // non-private.
            target.bookingDetailsPresenter = presenter;
        }

        @Override
        public BookingDetailsPresenter providePresenter(CreatedBookingDetailsFragment delegate) {
            return new BookingDetailsPresenter();
        }
    }
    
    public class createdBookingPresenterBinder extends PresenterField<CreatedBookingDetailsFragment, CreatedBookingPresenter> {

        public createdBookingPresenterBinder() {
            super(null, PresenterType.LOCAL, null, CreatedBookingPresenter.class);
        }

        @Override
        public void bind(CreatedBookingDetailsFragment target, CreatedBookingPresenter presenter) {
            target.createdBookingPresenter = presenter;
        }

        @Override
        public CreatedBookingPresenter providePresenter(CreatedBookingDetailsFragment delegate) {
            return new CreatedBookingPresenter();
        }
    }
    
    public class driverPhotoPresenterBinder extends PresenterField<CreatedBookingDetailsFragment, DriverPhotoPresenter> {

        public driverPhotoPresenterBinder() {
            super(null, PresenterType.LOCAL, null, DriverPhotoPresenter.class);
        }

        @Override
        public void bind(CreatedBookingDetailsFragment target, DriverPhotoPresenter presenter) {
            target.driverPhotoPresenter = presenter;
        }

        @Override
        public DriverPhotoPresenter providePresenter(CreatedBookingDetailsFragment delegate) {
            return new DriverPhotoPresenter();
        }
    }
    
}
