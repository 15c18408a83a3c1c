/*
 * Supplies a fresh BookingNotesView$$State to serve as the presenter's view state each time one is
 * requested.
 */
package com.valmelia.booking.lib.ui.activities.booking.notes;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.ViewStateProvider;
import com.arellomobile.mvp.viewstate.MvpViewState;

public class BookingNotesPresenter$$ViewStateProvider extends ViewStateProvider {

	@Override
	public MvpViewState<? extends MvpView> getViewState()
	{
		return new BookingNotesView$$State();
	}
}
