/*
 * Fills the activity's bookingListPresenter field for the MVP library. getPresenterFields returns
 * one field descriptor, the library asks it for a presenter through providePresenter, and then
 * calls bind to store that presenter on the activity.
 */
package com.valmelia.booking.lib.ui.activities.bookinglist;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class BookingListActivity$$PresentersBinder extends PresenterBinder<BookingListActivity> {
    @Override
    public List<PresenterField<?, ? super BookingListActivity>> getPresenterFields() {
        List<PresenterField<?, ? super BookingListActivity>> valueSet = new ArrayList<>();

        valueSet.add(new BookingListActivity$$PresentersBinder.bookingListPresenterBinder());

        return valueSet;
    }

    public class bookingListPresenterBinder extends PresenterField {
        public bookingListPresenterBinder() {
            super(null, PresenterType.LOCAL, null, com.valmelia.booking.lib.ui.activities.bookinglist.BookingListPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((com.valmelia.booking.lib.ui.activities.bookinglist.BookingListActivity) target).bookingListPresenter = (com.valmelia.booking.lib.ui.activities.bookinglist.BookingListPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegated) {
            // Returns a fresh presenter on every call and ignores the delegated argument.
            return new BookingListPresenter();
        }
    }
}
