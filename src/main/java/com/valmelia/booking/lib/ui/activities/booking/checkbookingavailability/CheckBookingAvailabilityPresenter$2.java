package com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionRenderer;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.utils.Coordinates;
import com.valmelia.booking.lib.utils.format.FormatUtilities;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * Supplies the address for each response. It uses a Google lookup when shouldRequestAddress is
 * true; otherwise it uses the address from the server response, which may be null.
 */
class CheckBookingAvailabilityPresenter$2 implements Func1<CheckBookingAvailabilityPresenter.ResponseWithCoordinates,Observable<Address>> {
    final CheckBookingAvailabilityPresenter presenter;

    CheckBookingAvailabilityPresenter$2(CheckBookingAvailabilityPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Observable<Address> call(CheckBookingAvailabilityPresenter.ResponseWithCoordinates coordinates) {
        if (presenter.shouldRequestAddress()) {
            Coordinates coordinates1 = coordinates.coordinates;

            return presenter.getAddressViaGoogle(coordinates1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(throwable -> {
                        if(!presenter.isGoogleException(throwable)) {
                            if (coordinates.getResponse().getZoneBlock())
                                presenter.getViewState().showWarning(new ExceptionRenderer().getUiMessage(new BookingException(throwable)),false);
                            else
                                presenter.getViewState().showWarning(new ExceptionRenderer().getUiMessage(new BookingException(FormatUtilities.getString(R.string.no_address_found))),false);
                            presenter.getViewState().setNotAvailable();
                        }else {
                            presenter.getViewState().showError(new BookingException(throwable));
                        }

                        return Observable.empty();
                    });
        }

        return Observable.just(coordinates.response.getAddress());
    }
}
