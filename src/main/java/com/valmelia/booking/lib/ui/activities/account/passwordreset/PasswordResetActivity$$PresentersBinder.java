/*
 * Tells the MVP library which presenters PasswordResetActivity holds and how to create and attach
 * them. getPresenterFields returns one PresenterField per annotated field, each naming its tag,
 * its WEAK lifetime and its class. The library uses providePresenter to create a presenter and
 * bind to write it into the activity.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;
import com.arellomobile.mvp.presenter.PresenterType;
import com.valmelia.booking.lib.ui.activities.account.registration.accountnumbercheck.AccountNumberCheckPresenter;

import java.util.ArrayList;
import java.util.List;

public class PasswordResetActivity$$PresentersBinder extends PresenterBinder<PasswordResetActivity> {
	
	@Override
	public List<PresenterField<?, ? super PasswordResetActivity>> getPresenterFields() {
		List<PresenterField<?, ? super PasswordResetActivity>> list = new ArrayList<>();
		
		list.add(new PasswordResetActivity$$PresentersBinder.passwordResetPresenterBinder());
		list.add(new PasswordResetActivity$$PresentersBinder.accountNumberCheckPresenterBinder());
		return list;
	}
	
	/**
	 * Its tag matches the one used for the confirm screen, so both activities can be attached to
	 * the same stored presenter while it is alive.
	 */
	public class passwordResetPresenterBinder extends PresenterField {
		public passwordResetPresenterBinder() {
			super("PasswordResetPresenter", PresenterType.WEAK, null, PasswordResetPresenter.class);
		}
		
		@Override
		public MvpPresenter<?> providePresenter(Object delegate) {
			return new PasswordResetPresenter();
		}
		
		/**
		 * Writes straight into the package-private field, so the field in PasswordResetActivity
		 * must keep this name, type and visibility.
		 */
		@Override
		public void bind(Object delegate, MvpPresenter presenter) {
			((PasswordResetActivity) delegate).passwordResetPresenter = (PasswordResetPresenter) presenter;
		}
	}
	
	public class accountNumberCheckPresenterBinder extends PresenterField {
		public accountNumberCheckPresenterBinder() {
			super("AccountNumberCheckPresenter", PresenterType.WEAK, null, AccountNumberCheckPresenter.class);
		}
		
		@Override
		public MvpPresenter<?> providePresenter(
				Object delegate
		) {
			return new AccountNumberCheckPresenter();
		}
		
		@Override
		public void bind(Object delegate, MvpPresenter presenter) {
			((PasswordResetActivity) delegate).accountNumberCheckPresenter = (AccountNumberCheckPresenter) presenter;
		}
	}
}
