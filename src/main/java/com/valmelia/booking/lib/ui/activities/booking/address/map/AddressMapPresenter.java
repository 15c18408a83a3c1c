/*
 * Holds the last Place passed to onAddressReceived and hands it to the view's complete when select
 * is called; select before any address passes null.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.model.Place;

@InjectViewState
public class AddressMapPresenter extends MvpPresenter<AddressMapView> {

    private Place place;

    public void onAddressReceived(Place place) {
        this.place = place;
    }

    public void select() {
        getViewState().complete(place);
    }
}
