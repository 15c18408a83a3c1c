/*
 * Tells the MVP library how to supply the fragment's presenter: one local-type field whose binder
 * assigns the presenter to the fragment's presenter field and creates a new
 * FavoriteEditorPresenter when one is needed.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.favorite;

import com.arellomobile.mvp.MvpPresenter;
import com.arellomobile.mvp.PresenterBinder;
import com.arellomobile.mvp.presenter.PresenterField;

import java.util.ArrayList;
import java.util.List;

public class FavoriteEditorFragment$$PresentersBinder extends PresenterBinder<FavoriteEditorFragment> {
	public class presenterBinder extends PresenterField {
		public presenterBinder() {
			 super(null, com.arellomobile.mvp.presenter.PresenterType.LOCAL, null, com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorPresenter.class);
		}

		@Override
		public void bind(Object delegated, MvpPresenter presenter) {
			((FavoriteEditorFragment) delegated).presenter = (FavoriteEditorPresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(Object delegated) {
			// Takes no arguments; the fragment passes in its clients later through init.
			return new FavoriteEditorPresenter();
		}
	}

	@Override
	public List<PresenterField<?, ? super FavoriteEditorFragment>> getPresenterFields() {
		List<PresenterField<?, ? super FavoriteEditorFragment>> fields = new ArrayList<>();
		// A new list with the single field is built on every call.
		fields.add(new presenterBinder());
		return fields;
	}
}
