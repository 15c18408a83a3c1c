/*
 * Contract the address picker's presenter drives: it fills lists of recent, favourite, airport and
 * station addresses and nearby places, builds the views once search support is known, and hands
 * back the chosen address.
 */
package com.valmelia.booking.lib.ui.activities.booking.address;

import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

import java.util.List;

public interface AddressView extends ProgressMvpView {

    void showRecents(List<SpecialAddress> specialAddresses);

    void showFavorites(List<SpecialAddress> specialAddresses, List<SpecialAddress> accountAddresses);

    void showAirports(List<SpecialAddress> specialAddresses);

    void showStations(List<SpecialAddress> specialAddresses);

    void showNearby(List<Place> places);

    void buildViews(boolean googleSearchEnabled);

    void selectAddress(SpecialAddress specialAddress);
}
