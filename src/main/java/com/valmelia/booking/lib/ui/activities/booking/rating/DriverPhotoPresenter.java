/*
 * Decides whether to show the driver's photo for a booking. When no photo is stored yet, it
 * fetches one from the server, saves it on the booking's driver in the local database and then
 * shows it. init must supply the database helper, the properties provider and the web client
 * before onBookingLoaded or showDriverPhoto is called. The noPhotoOnServer flag remembers an empty
 * server answer, so later calls disable the photo without asking the server again.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import android.util.Base64;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.BookingPhotosResponse;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.store.database.BookingDao;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.OnBookingLoadedListener;

import java.sql.SQLException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class DriverPhotoPresenter extends MvpPresenter<DriverPhotoView> implements OnBookingLoadedListener {

    private static final String TAG = "DriverPhotoPresenter";

    private BookingDataBaseHelper dbHelper;
    private BookingPropertiesProvider propertiesProvider;
    private WsClient wsClient;

    /**
     * Set on the io thread when the server returns no driver photo. It is never reset, so it holds
     * for the rest of this presenter's life.
     */
    private boolean noPhotoOnServer;

    public void init(BookingDataBaseHelper dbHelper, BookingPropertiesProvider propertiesProvider, WsClient wsClient) {
        this.dbHelper = dbHelper;
        this.propertiesProvider = propertiesProvider;
        this.wsClient = wsClient;
    }

    @Override
    public void onBookingLoaded(Booking booking) {
        showDriverPhoto(booking);
    }

    public void showDriverPhoto(Booking booking) {
        // A stored photo is shown at once. A missing photo triggers a download unless the server
        // already had none. Every other case disables the photo.
        if (propertiesProvider.isDriverPhotoAllowed() && booking.isDriverShown()) {
            if (booking.getPhoto() == null) {
                if (!noPhotoOnServer) {
                    loadDriverPhoto(booking.getRemoteId());
                } else {
                    getViewState().disableDriverPhoto();
                }
            } else {
                getViewState().showDriverPhoto(booking.getPhoto());
            }
        } else {
            getViewState().disableDriverPhoto();
        }
    }

    private void loadDriverPhoto(Long remoteId) {
        this.wsClient
                .getBookingPhotos(remoteId)
                .subscribeOn(Schedulers.io())
                .filter(bookingPhotosResponse -> {
                    // A null response or a null photo drops the item, so nothing reaches map and
                    // the stream completes empty.
                    boolean hasPhoto = bookingPhotosResponse != null && bookingPhotosResponse.getDriverPhoto() != null;
                    if(!hasPhoto)
                        noPhotoOnServer = true;
                    return hasPhoto;
                })
                .map(BookingPhotosResponse::getDriverPhoto)
                .flatMap(photo -> {
                    try {
                        // The decoded bytes are saved on the booking row found by remote id before
                        // they are emitted, so the next load finds the photo locally. A
                        // SQLException is logged and becomes a BookingException error.
                        byte[] res = Base64.decode(photo, Base64.DEFAULT);
                        BookingDao dao = dbHelper.getDao(Booking.class);
                        Booking booking = dao.queryByRemote(remoteId);
                        booking.getDriver().setPhoto(res);
                        dao.update(booking);
                        return Observable.just(res);
                    } catch (SQLException e) {
                        ApplicationLog.e(TAG, e.getLocalizedMessage());
                        return Observable.error(new BookingException(e));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(value -> value != null)
                .subscribe(
                        photo -> {
                            getViewState().showDriverPhoto(photo);
                        },
                        e -> ApplicationLog.e(TAG, "Photo load failed", e),
                        () -> {
                            // Runs once the stream ends. Only an empty server answer disables the
                            // photo here, because a downloaded photo has already been shown in
                            // onNext.
                            if (noPhotoOnServer) {
                                getViewState().disableDriverPhoto();
                            }
                        }
                );
    }
}
