/*
 * Tells the presenter framework how to supply the fragment's presenter. It registers one local
 * presenter entry that creates a new BookingExtraCountPickerPresenter and assigns it directly into
 * the fragment's package-visible presenter field.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras.countpicker;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Generated code from Moxy. Do not modify!
 */
public class BookingExtrasCountPickerFragment$$PresentersBinder extends PresenterBinder<BookingExtrasCountPickerFragment> {
	@Override
	public List<PresenterField<?, ? super BookingExtrasCountPickerFragment>> getPresenterFields() {
		List<PresenterField<?, ? super BookingExtrasCountPickerFragment>> hasViewIdValues = new ArrayList<PresenterField<?, ? super BookingExtrasCountPickerFragment>>();
		hasViewIdValues.add(new presenterBinder());
		return hasViewIdValues;
	}

	public class presenterBinder extends PresenterField {
		public presenterBinder() {
			// The LOCAL type ties the presenter to this fragment rather than sharing it globally.
			super(null, PresenterType.LOCAL, null, BookingExtraCountPickerPresenter.class);
		}

		@Override
		public void bind(Object o, MvpPresenter presenter) {
			((BookingExtrasCountPickerFragment) o).presenter = (BookingExtraCountPickerPresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(Object object) {
			// The new presenter has no extra set, so setBookingExtra must run before complete is
			// called.
			return new BookingExtraCountPickerPresenter();
		}

	}


}
