/*
 * Lets the MVP library fill the two @InjectPresenter fields of AddressMapActivity.
 * getPresenterFields lists one PresenterField per field; for each one the library gets a fresh
 * presenter from providePresenter and stores it in the activity through bind. Both fields use
 * PresenterType.LOCAL with no tag and no id, which ties each presenter to this activity.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class AddressMapActivity$$PresentersBinder extends PresenterBinder<com.valmelia.booking.lib.ui.activities.booking.address.map.AddressMapActivity> {

	public class checkDropAvailabilityPresenterBinder extends PresenterField {
		public checkDropAvailabilityPresenterBinder() {
			super(null, PresenterType.LOCAL, null, CheckDropAvailabilityPresenter.class);
		}

		/**
		 * bind casts without checking, so the target must be an AddressMapActivity and the
		 * presenter a CheckDropAvailabilityPresenter, or a ClassCastException follows.
		 */
		@Override
		public void bind(Object target, MvpPresenter presenter) {
			((com.valmelia.booking.lib.ui.activities.booking.address.map.AddressMapActivity) target).checkDropAvailabilityPresenter = (CheckDropAvailabilityPresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(Object target) {
			return new CheckDropAvailabilityPresenter();
		}
	}

	public class addressMapPresenterBinder extends PresenterField {
		public addressMapPresenterBinder() {
			super(null, PresenterType.LOCAL, null, AddressMapPresenter.class);
		}

		@Override
		public void bind(Object target, MvpPresenter presenter) {
			((com.valmelia.booking.lib.ui.activities.booking.address.map.AddressMapActivity) target).addressMapPresenter = (AddressMapPresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(Object target) {
			return new AddressMapPresenter();
		}
	}

	@Override
	public List<PresenterField<?, ? super com.valmelia.booking.lib.ui.activities.booking.address.map.AddressMapActivity>> getPresenterFields() {
		List<PresenterField<?, ? super com.valmelia.booking.lib.ui.activities.booking.address.map.AddressMapActivity>> presenterFields = new ArrayList<>();
		// onCreate uses both fields right after super.onCreate, so both binders must be listed
		// here; leaving one out leaves its field null.
		presenterFields.add(new checkDropAvailabilityPresenterBinder());
		presenterFields.add(new addressMapPresenterBinder());
		return presenterFields;
	}
}
