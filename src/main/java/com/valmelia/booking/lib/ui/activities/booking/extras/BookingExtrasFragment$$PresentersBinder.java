/*
 * Tells the MVP library how to supply `BookingExtrasFragment` with its presenter. It declares one
 * local, untagged presenter field: the library creates a fresh `BookingExtrasPresenter` and
 * assigns it to the fragment's `presenter` field.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class BookingExtrasFragment$$PresentersBinder extends PresenterBinder<BookingExtrasFragment> {
  @Override
  public List<PresenterField<?, ? super BookingExtrasFragment>> getPresenterFields() {
    List<PresenterField<?, ? super BookingExtrasFragment>> presenters = new ArrayList<>();

    presenters.add(new presenterBinder());
    return presenters;
  }

  public class presenterBinder extends PresenterField {
    public presenterBinder() {
      // `LOCAL` type with a null tag. `bind` writes straight to the fragment's package-visible
      // `presenter` field, so that field cannot be private.
      super(null, PresenterType.LOCAL, null, BookingExtrasPresenter.class);
    }

    @Override
    public void bind(Object target, MvpPresenter presenter) {
      ((BookingExtrasFragment) target).presenter = (BookingExtrasPresenter) presenter;
    }

    @Override
    public MvpPresenter<?> providePresenter(Object targetFinal) {
      return new BookingExtrasPresenter();
    }
  }
}
