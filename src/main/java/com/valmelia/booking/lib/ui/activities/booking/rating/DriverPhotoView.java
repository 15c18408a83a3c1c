/*
 * View that shows the driver photo from raw image bytes, shows a booking error, or turns the photo
 * off.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import com.arellomobile.mvp.MvpView;
import com.valmelia.booking.lib.exception.BookingException;

public interface DriverPhotoView extends MvpView {

    void showDriverPhoto(byte[] photoByteArray);

    void showError(BookingException e);

    void disableDriverPhoto();
}
