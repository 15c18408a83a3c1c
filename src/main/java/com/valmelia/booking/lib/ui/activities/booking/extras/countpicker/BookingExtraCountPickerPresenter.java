/*
 * Keeps the booking extra being edited and pushes its current and maximum count to the view. On
 * completion it writes the chosen count back into that same object and hands the object to the
 * view.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras.countpicker;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.model.BookingExtra;

@InjectViewState
public class BookingExtraCountPickerPresenter extends MvpPresenter<BookingExtraCountPickerView> {

    private BookingExtra bookingExtra;

    public void setBookingExtra(BookingExtra bookingExtra) {
        this.bookingExtra = bookingExtra;
        getViewState().initializeCounter(bookingExtra.getCount(), bookingExtra.getMaxCount());
    }

    public void complete(int value) {
        bookingExtra.setCount(value);
        getViewState().onComplete(bookingExtra);
    }

}
