package com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability;

import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.utils.Coordinates;

import rx.Observable;
import rx.functions.Func1;

/**
 * Sends the availability request for one location. It reads the booking date and the service
 * record when called, so a changed booking date takes effect on the next emission.
 */
class CheckBookingAvailabilityPresenter$1 implements Func1<CheckBookingAvailabilityPresenter.CoordinatesInformation, Observable<CheckBookingAvailabilityPresenter.ResponseWithCoordinates>> {
    final CheckBookingAvailabilityPresenter presenter;

    CheckBookingAvailabilityPresenter$1(CheckBookingAvailabilityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Observable<CheckBookingAvailabilityPresenter.ResponseWithCoordinates> call(CheckBookingAvailabilityPresenter.CoordinatesInformation coordinatesInformation) {
        Coordinates coordinates = coordinatesInformation.coordinates;
        BookingDate bookingDate = presenter.booking.getBookingDate();

        return presenter.wsClient.checkBookingAvailability(
                coordinates.getLatitude(),
                coordinates.getLongitude(),
                bookingDate.isAsap(),
                bookingDate.getJobDate(),
                coordinatesInformation.needAddress,
                presenter.booking.getServiceRecord().getRemoteId(),
                presenter.booking.getBookingExtras()
        ).map(checkBookingAvailabilityResponse -> {

            // The source is set only when the address was requested from the server. A null
            // address passes through unchanged.
            if ((coordinatesInformation.needAddress) && (checkBookingAvailabilityResponse.getAddress() != null))
                checkBookingAvailabilityResponse.getAddress().setSource("REVERSE_GEOCODING");

            return new CheckBookingAvailabilityPresenter.ResponseWithCoordinates(coordinates, checkBookingAvailabilityResponse);
        });
    }
}
