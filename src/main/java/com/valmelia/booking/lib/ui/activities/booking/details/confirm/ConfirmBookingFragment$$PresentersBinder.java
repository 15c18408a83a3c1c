/*
 * Supplies the MVP framework with the presenters of ConfirmBookingFragment. getPresenterFields
 * returns three PresenterField objects, one for each presenter field of the fragment. Each field
 * builds its presenter with a no-argument constructor in providePresenter and then stores it in
 * the fragment through bind. All three use PresenterType.LOCAL and pass null for the other two
 * constructor arguments, so they differ only in presenter class and target field.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsPresenter;

import java.util.ArrayList;
import java.util.List;

public class ConfirmBookingFragment$$PresentersBinder extends PresenterBinder<ConfirmBookingFragment> {

    @Override
    public List<PresenterField<?, ? super ConfirmBookingFragment>> getPresenterFields() {

        // A new list is built on every call, holding one binder for each presenter field: booking
        // details, price and confirmation.
        List<PresenterField<?, ? super ConfirmBookingFragment>> presenters = new ArrayList<>();
        presenters.add(new bookingDetailsPresenterBinder());
        presenters.add(new getPricePresenterBinder());
        presenters.add(new confirmBookingPresenterBinder());
        return presenters;
    }

    public class bookingDetailsPresenterBinder extends PresenterField {

        public bookingDetailsPresenterBinder() {
            // Registers BookingDetailsPresenter as a LOCAL presenter, with no tag or id.
            super(null, PresenterType.LOCAL, null, BookingDetailsPresenter.class);
        }



        @Override
        public void bind(Object target, MvpPresenter presenter)  {
            ((ConfirmBookingFragment) target)
        .bookingDetailsPresenter = (BookingDetailsPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            // The target is ignored. The presenter starts without dependencies, and the fragment's
            // onViewCreated supplies them through init.
            return new BookingDetailsPresenter();
        }
    }
    public class getPricePresenterBinder extends PresenterField {

        public getPricePresenterBinder() {
            super(null, PresenterType.LOCAL, null, GetPricePresenter.class);
        }



        @Override
        public void bind(Object target, MvpPresenter presenter)  {
            ((ConfirmBookingFragment) target)
        .getPricePresenter = (GetPricePresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            // Like the other binders, the presenter is created bare and initialised later by the
            // fragment.
            return new GetPricePresenter();
        }
    }
    public class confirmBookingPresenterBinder extends PresenterField {

        public confirmBookingPresenterBinder() {
            super(null, PresenterType.LOCAL, null, ConfirmBookingPresenter.class);
        }



        @Override
        public void bind(Object target, MvpPresenter presenter)  {
            ((ConfirmBookingFragment) target)
        .confirmBookingPresenter = (ConfirmBookingPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object target) {
            // ConfirmBookingPresenter is created bare too. It is linked to the other two
            // presenters only in the fragment's onViewCreated.
            return new ConfirmBookingPresenter();
        }
    }

}
