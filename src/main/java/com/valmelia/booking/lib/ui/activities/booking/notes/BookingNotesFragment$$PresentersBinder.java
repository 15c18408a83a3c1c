/*
 * Tells the MVP library how to give BookingNotesFragment its presenter: a single field entry
 * creates a BookingNotesPresenter and writes it into the fragment's package-private presenter
 * field.
 */
package com.valmelia.booking.lib.ui.activities.booking.notes;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class BookingNotesFragment$$PresentersBinder extends PresenterBinder<BookingNotesFragment>
{
    public class presenterBinder extends PresenterField
    {
        public presenterBinder() {
            // PresenterType.LOCAL ties the presenter to this fragment rather than sharing it
            // globally.
            super(
                null,
                PresenterType.LOCAL,
                null,
                BookingNotesPresenter.class);
        }

        @Override
        public void bind(Object target, MvpPresenter presenter) {
            ((BookingNotesFragment) target).presenter = (BookingNotesPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(Object delegate)
        {
            // A new presenter is built on each request, and the library decides when to ask for
            // one.
            return new BookingNotesPresenter();
        }
    }

    @Override
    public List<PresenterField<?, ? super BookingNotesFragment>> getPresenterFields() {
        List<PresenterField<?, ? super BookingNotesFragment>> presenters = new ArrayList<>(1);

        presenters.add(new presenterBinder());
        return presenters;
    }
}
