/*
 * Tells the MVP library how to fill ReceiptFragment's presenter field. getPresenterFields lists a
 * single entry, whose providePresenter builds a new ReceiptPresenter and whose bind stores it into
 * the fragment.
 */
package com.valmelia.booking.lib.ui.activities.booking.receipt;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class ReceiptFragment$$PresentersBinder extends PresenterBinder<ReceiptFragment> {

	@Override
	public List<PresenterField<?, ? super ReceiptFragment>> getPresenterFields() {
		List<PresenterField<?, ? super ReceiptFragment>> list = new ArrayList<>();
		list.add(new ReceiptFragment$$PresentersBinder.presenterBinder());
		return list;
	}

public class presenterBinder  extends PresenterField {
		public presenterBinder() {
			// Registers the field as a LOCAL presenter of class ReceiptPresenter.
			super(null, PresenterType.LOCAL, null, ReceiptPresenter.class);
		}

		/**
		 * The write goes straight to the fragment's field, so ReceiptFragment.presenter must stay
		 * visible within this package.
		 */
		@Override
		public void bind(Object target, MvpPresenter presenter){
			((ReceiptFragment) target).presenter = (ReceiptPresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(Object target){
			return new ReceiptPresenter();
		}
	}
}
