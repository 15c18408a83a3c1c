/*
 * Tells the MVP library which presenter the selector fragment uses: one local presenter field.
 * providePresenter creates a new instance, and bind writes it into the fragment's presenter field.
 */
package com.valmelia.booking.lib.ui.activities.booking.methodofpayment;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class MethodOfPaymentSelectorFragment$$PresentersBinder extends PresenterBinder<MethodOfPaymentSelectorFragment> {
	@Override
	public List<PresenterField<?, ? super MethodOfPaymentSelectorFragment>> getPresenterFields() {
		List<PresenterField<?, ? super MethodOfPaymentSelectorFragment>> presenterFields = new ArrayList<>(1);
		presenterFields.add(new presenterBinder());
		return presenterFields;
	}

	public class presenterBinder extends PresenterField {
		public presenterBinder() {
			// Registers the presenter as LOCAL type, with MethodOfPaymentSelectorPresenter as the
			// class to create.
			super(null, PresenterType.LOCAL, null, MethodOfPaymentSelectorPresenter.class);
		}

		@Override
		public void bind(Object target, MvpPresenter presenter) {
			((MethodOfPaymentSelectorFragment) target).presenter = (MethodOfPaymentSelectorPresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(Object target) {
			return new MethodOfPaymentSelectorPresenter();
		}
	}
}
