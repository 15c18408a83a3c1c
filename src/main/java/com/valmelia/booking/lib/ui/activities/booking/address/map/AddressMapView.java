/*
 * View for the map address picker, finished by handing back the picked place.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;

public interface AddressMapView extends ProgressMvpView {

    void complete(Place place);
}
