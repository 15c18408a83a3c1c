/*
 * Tells the MVP library that PasswordResetConfirmActivity holds a single PasswordResetPresenter,
 * created by providePresenter and assigned by bind.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;

import java.util.ArrayList;
import java.util.List;

public class PasswordResetConfirmActivity$$PresentersBinder extends PresenterBinder<PasswordResetConfirmActivity> {
	
	@Override
	public List<PresenterField<?, ? super PasswordResetConfirmActivity>> getPresenterFields() {
		List<PresenterField<?, ? super PasswordResetConfirmActivity>> list = new ArrayList<>();
		
		list.add(new PasswordResetConfirmActivity$$PresentersBinder.passwordResetPresenterBinder());
		return list;
	}
	
	/**
	 * Uses the same tag and WEAK type as the entry for PasswordResetActivity. When the library
	 * finds a presenter already stored under this tag, the confirm screen gets the one the reset
	 * screen set up; providePresenter is the fallback.
	 */
	public class passwordResetPresenterBinder extends PresenterField {
		public passwordResetPresenterBinder() {
			super("PasswordResetPresenter", PresenterType.WEAK, null, PasswordResetPresenter.class);
		}
		
		@Override
		public MvpPresenter<?> providePresenter(
				Object delegate
		) {
			return new PasswordResetPresenter();
		}
		
		@Override
		public void bind(Object delegate, MvpPresenter presenter) {
			((PasswordResetConfirmActivity) delegate).passwordResetPresenter = (PasswordResetPresenter) presenter;
		}
	}
}
