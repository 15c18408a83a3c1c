/*
 * Declares the calls made on the favorite-address editor screen: field text, enabled flags,
 * errors, opening address selection and notice of a created favorite. Progress calls and showError
 * are inherited through ProgressMvpView.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.favorite;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface FavoriteEditorView extends ProgressMvpView {
    void hideError();

    void showModalError(BookingException e);

    void openAddressSelector();

    void showName(String name);

    void showAddress(String address);

    void setNameEnabled(boolean enabled);

    void onFavoriteCreated(SpecialAddress newFavorite);

    void setSaveEnabled(boolean enabled);
}
