/*
 * Contract the search activity implements and the presenter drives through its view state, adding
 * result, correction, empty and logo operations to the progress base view.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.search;

import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import java.util.List;

interface AddressSearchView extends ProgressMvpView {

    void hideErrorMessage();

    void showSearchResults(List<? extends Place> places);

    void showCorrectionDialog(String message);

    void showEmptyResults();

    void showGoogleLogo(boolean show);
}
