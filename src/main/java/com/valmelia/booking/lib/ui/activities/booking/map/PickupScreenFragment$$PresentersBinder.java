/*
 * Gives the MVP library four presenter descriptors for PickupScreenFragment, one for each of its
 * pickup, availability-check, booking and vehicles presenters. getPresenterFields returns them in
 * a fixed list. Each descriptor's providePresenter builds a new presenter, and its bind casts the
 * target and writes that presenter into the matching package-private field of the fragment. A
 * field renamed or retyped in the fragment must be changed here too.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability.CheckBookingAvailabilityPresenter;

import java.util.ArrayList;
import java.util.List;

public class PickupScreenFragment$$PresentersBinder extends PresenterBinder<PickupScreenFragment> {

    @Override
    public List<PresenterField<?, ? super PickupScreenFragment>> getPresenterFields() {
        // A new list is built on every call, with one descriptor per @InjectPresenter field of the
        // fragment; a presenter field added there needs an entry here as well.
        List<PresenterField<?, ? super PickupScreenFragment>> binders = new ArrayList<>();
        binders.add(new pickupPresenterBinder());
        binders.add(new checkBookingAvailabilityPresenterBinder());
        binders.add(new bookingPresenterBinder());
        binders.add(new vehiclesPresenterBinder());
        return binders;
    }


    public class pickupPresenterBinder extends PresenterField {
        public pickupPresenterBinder() {
            // Declared as a LOCAL presenter of class PickupScreenPresenter; the other three
            // descriptors follow the same pattern for their own classes.
            super(null, PresenterType.LOCAL, null, PickupScreenPresenter.class);
        }

        /**
         * Both casts are unchecked: a target that is not a PickupScreenFragment, or a presenter of
         * another class, throws ClassCastException.
         */
        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PickupScreenFragment) target).pickupPresenter = (PickupScreenPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate) {
            // Uses the no-argument constructor only; the fragment hands the presenter its
            // dependencies later, through the init calls in onCreateView.
            return new PickupScreenPresenter();
        }
    }

    public class checkBookingAvailabilityPresenterBinder extends PresenterField {
        public checkBookingAvailabilityPresenterBinder() {
            super(null, PresenterType.LOCAL, null, CheckBookingAvailabilityPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PickupScreenFragment) target).checkBookingAvailabilityPresenter = (CheckBookingAvailabilityPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate) {
            return new CheckBookingAvailabilityPresenter();
        }
    }

    public class bookingPresenterBinder extends PresenterField {
        public bookingPresenterBinder() {
            super(null, PresenterType.LOCAL, null, BookingPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PickupScreenFragment) target).bookingPresenter = (BookingPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate) {
            return new BookingPresenter();
        }
    }

    public class vehiclesPresenterBinder extends PresenterField {
        public vehiclesPresenterBinder() {
            super(null, PresenterType.LOCAL, null, VehiclesPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((PickupScreenFragment) target).vehiclesPresenter = (VehiclesPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate) {
            return new VehiclesPresenter();
        }
    }
}
