/*
 * Loads the current account's bookings from the local database, drops cancelled ones unless the
 * settings allow them, splits them into active and recent groups and sends both groups to the
 * view. init must be called before the loading methods, because they read the fields it sets.
 * loadBookings rereads the database, while onLoadMore first fetches the next page from the web
 * service and stores it. onResume and onPause start and stop periodic synchronisation.
 */
package com.valmelia.booking.lib.ui.activities.bookinglist;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.utils.comparator.BookingComparator;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class BookingListPresenter extends MvpPresenter<BookingListView> {

    private static final String TAG = BookingListPresenter.class.getSimpleName();
    /**
     * Page size for load-more. With 20 bookings stored, the server is asked for the range 20 to 30.
     */
    private static final int STEP = 10;
    private BookingDataBaseHelper dbHelper;
    private SyncProcessor syncProcessor;
    private WsClient wsClient;
    private BookingPropertiesProvider bookingPropertiesProvider;
    private List<Booking> recentBookings;
    private List<Booking> activeBookings;

    public void init(BookingDataBaseHelper dbHelper, SyncProcessor syncProcessor, WsClient wsClient, BookingPropertiesProvider bookingPropertiesProvider) {
        this.dbHelper = dbHelper;
        this.syncProcessor = syncProcessor;
        this.wsClient = wsClient;
        this.bookingPropertiesProvider = bookingPropertiesProvider;
    }

    public void loadBookings() {
        // The query runs on an io thread and the result arrives on the main thread, where the view
        // may be touched. Errors go to showError(Throwable).
        getBookings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .first()
                .subscribe(this::sortAndShowBookings, throwable -> {
                    getViewState().showError(throwable);
                });
    }

    public void sortAndShowBookings(List<Booking> bookings) {
        // The pair's first list becomes the Current section and its second list the Recent
        // section.
        Pair<List<Booking>, List<Booking>> pair = BookingComparator.sortAndGroupBookings(bookings);
        activeBookings = pair.first;
        recentBookings = pair.second;
        getViewState().showBookings(activeBookings, recentBookings);
    }

    @NonNull
    public Observable<List<Booking>> getBookings() {
        // Nothing runs until something subscribes. CollectionUtils.filter removes cancelled
        // bookings from the queried list in place, and that same list is returned.
        return Observable.fromCallable(() -> dbHelper.getBookingDao().queryAllForCurrentAccount())
                .map(bookings -> {
                    if (!bookingPropertiesProvider.isShowCancelledBookings()) {
                        CollectionUtils.filter(bookings, booking -> booking.getStatus() != BookingStatus.CANCELLED);
                    }
                    return bookings;
                });
    }

    public void onResume() {
        // Synchronisation therefore runs only between the screen's onResume and onPause.
        syncProcessor.launchPeriodicSynchronisation(0);
    }


    public void onPause() {
        syncProcessor.postStop();
    }

    public void onLoadMore() {
        getViewState().showProgress();
        // The offset counts every stored booking, cancelled ones included, because the count is
        // taken before any filtering. With nothing stored, the server is asked for 0 to 10.
        Observable.fromCallable(() -> dbHelper.getBookingDao().queryAllForCurrentAccount())
                .map(List::size)
                .flatMap(offset -> Observable.fromCallable(() -> wsClient.getBookings(offset, offset + STEP)))
                .flatMap(bookings -> Observable.fromCallable(() -> {
                    for (Booking booking : bookings) {
                        // Each fetched booking is written before the list is reread, so the new
                        // page appears in the following getBookings call.
                        dbHelper.createOrUpdateBooking(booking);
                    }
                    return Observable.just(bookings);
                }))
                .flatMap(bookingDTOs -> getBookings())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bookings -> {
                    // Progress is hidden on both the success path and the error path, so the
                    // footer is removed whichever way the load ends.
                    getViewState().hideProgress();
                    sortAndShowBookings(bookings);
                }, throwable -> {
                    getViewState().hideProgress();
                    getViewState().showError(new BookingException(throwable));
                });
    }

    public void onListItemClicked(Booking booking) {
        // The call goes through the view state, whose strategy for this command keeps it from
        // being replayed.
        getViewState().openBookingDetails(booking.getRemoteId());
    }
}
