/*
 * View for the favourites browser: personal and account favourites arrive as two separate lists,
 * with its own progress show and hide calls and a booking error display.
 */
package com.valmelia.booking.lib.ui.activities.profile.browser;

import com.arellomobile.mvp.MvpView;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.SpecialAddress;

import java.util.List;

public interface FavoritesView extends MvpView {

    void showFavorites(List<SpecialAddress> personalFavourites, List<SpecialAddress> accountFavourites);

    void showFavoriteProgress();

    void hideFavoriteProgress();

    void showError(BookingException e);
}
