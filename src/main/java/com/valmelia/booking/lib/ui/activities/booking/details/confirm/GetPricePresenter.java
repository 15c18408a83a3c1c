/*
 * Reprices a booking as it changes. subscribe builds a pipeline in which each booking is delayed
 * one second on the main thread and must pass stop validation and then payment validation, each
 * reporting failures to the view. Next it gets its stop IDs corrected while the stopsChanged flag
 * is set, and is priced by a request on the io scheduler. A priced booking is pushed to
 * bookingChangesSubject and the view is told the booking is available. Errors are shown through
 * handleException and the chain is resubscribed by retryWhen; init must supply the client and
 * database helper before any booking reaches the pricing step.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.StopsValidationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.CreditCardBusinessLogic;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.services.merge.AddressCorrector;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.utils.rx.RxHelper;
import com.valmelia.booking.lib.utils.rx.Transformers;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

@InjectViewState
public class GetPricePresenter extends MvpPresenter<GetPriceView> {
    WsClient wsClient;
    BookingDataBaseHelper bookingDataBaseHelper;
    private Subscription subscription;
    /**
     * Starts true, so the first booking gets its stop IDs corrected; setStopsChanged raises it
     * again.
     */
    private boolean stopsChanged = true;
    /**
     * Replays the latest priced booking to new subscribers.
     */
    private BehaviorSubject<Booking> bookingChangesSubject = BehaviorSubject.create();

    public void init(WsClient client, BookingDataBaseHelper dbHelper) {
        wsClient = client;
        bookingDataBaseHelper = dbHelper;
    }

    public void subscribe(Observable<Booking> bookingChangesObservable) {
        subscription = bookingChangesObservable
                .delay(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .filter(this::isBookingValid)
                .filter(this::isMethodOfPaymentValid)
                .map(this::correctStopIDs)
                .doOnNext(booking -> getViewState().showProgress())
                .observeOn(Schedulers.io())
                .compose(getPrice())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(booking -> getViewState().hideProgress())
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<Void>>() {
                    @Override
                    public Observable<Void> call(Observable<? extends Throwable> observable) {
                        return observable
                                .observeOn(AndroidSchedulers.mainThread())
                                .map(error -> {
                                    getViewState().hideProgress();
                                    return handleException(error);
                                })
                                .flatMap(new Func1<Throwable, Observable<Void>>() {
                                    @Override
                                    public Observable<Void> call(Throwable throwable) {
                                        if (throwable instanceof CommunicationException && ((CommunicationException) throwable).isNetworkError()) {
                                            return Observable.just((Void) null).compose(Transformers.repeatWhenInternetAvailable());
                                        } else {
                                            return Observable.just((Void) null);
                                        }
                                    }
                                });
                    }
                }, Schedulers.io())
                .filter(booking -> booking != null)
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(error -> Observable.just(null))
                .subscribe(booking -> {
                    bookingChangesSubject.onNext(booking);
                    getViewState().showBookingAvailable(true);
                }, error -> RxHelper.emptyOnError());
    }

    /**
     * A network CommunicationException only shows the error and leaves availability unchanged. Any
     * other error marks the booking unavailable and is shown non-modally as a BookingException,
     * plus a service error for that specific original type. The same error is returned, for the
     * retry logic.
     */
    final Throwable handleException(Throwable error) {
        if (error instanceof CommunicationException) {
            CommunicationException e = (CommunicationException) error;
            if (e.isNetworkError()) {
                getViewState().showError(e);
                return error;
            }
        }

        getViewState().showBookingAvailable(false);
        BookingException bookingException = new BookingException(error);
        getViewState().showNonModalError(bookingException);
        if ("SERVICE_IS_NOT_AVAILABLE_FOR_CONTACT".equals(bookingException.getOriginalType())) {
            getViewState().showServiceError();
        }
        return error;
    }

    /**
     * Corrects the IDs only once per raised flag, and edits the booking's stops in place.
     */
    private Booking correctStopIDs(Booking booking) {
        if (stopsChanged) {
            stopsChanged = false;
            AddressCorrector corrector = new AddressCorrector(new SpecialAddressProvider(bookingDataBaseHelper));
            corrector.correctClientAddressIDs(booking.getStops());
        }
        return booking;
    }

    private Observable.Transformer<Booking, Booking> getPrice() {
        return obs -> obs
                .flatMap(new Func1<Booking, Observable<Booking>>() {
                    @Override
                    public Observable<Booking> call(Booking booking) {
                        // Prices a clone; flatMap's result selector pairs the original booking
                        // (local) with the priced result.
                        Booking clone = BookingBusinessLogic.cloneBookingForPricing(booking, bookingDataBaseHelper);
                        return wsClient.getBookingPriceAsObservable(clone);
                    }
                }, GetPriceInformation::new)
                .map(info -> {
                    Booking local = info.local;
                    Booking remote = info.priced;
                    BookingService serviceRecord = remote.getServiceRecord();
                    // If the priced service has no filtered name, the local one is copied in. This
                    // relies on the local booking having a service record.
                    if (serviceRecord != null && StringUtils.isEmpty(serviceRecord.getFilteredServiceName())) {
                        serviceRecord.setName(local.getServiceRecord().getFilteredServiceName());
                    }
                    return remote;
                });
    }

    /**
     * Success clears the view's errors. A stops failure also hands the duplicate stops to the
     * view, which can highlight them.
     */
    private boolean isBookingValid(Booking booking) {
        try {
            BookingBusinessLogic.validateBookingStops(booking.getStops());
            getViewState().onNoErrors();
            return true;
        } catch (ValidationException e) {
            getViewState().showNonModalError(e);
            if (e instanceof StopsValidationException) {
                getViewState().showStopsError(((StopsValidationException) e).getDuplicates());
            }
            getViewState().showBookingAvailable(false);
            return false;
        }
    }

    /**
     * The credit-card date check is skipped for account or credit prepayment.
     */
    private boolean isMethodOfPaymentValid(Booking booking) {
        try {
            PaymentType mop = booking.getMethodOfPayment();
            boolean isPrepayment = CreditCardBusinessLogic.isAccountPrepayment(mop) || CreditCardBusinessLogic.isCreditPrepayment(mop);
            if (!isPrepayment) {
                BookingBusinessLogic.validateCreditCardDate(booking.getBookingDate().getDate(), booking.getCreditCard());
            }
            getViewState().onNoErrors();
            return true;
        } catch (ValidationException e) {
            getViewState().showNonModalError(e);
            getViewState().showMethodOfPaymentError();
            getViewState().showBookingAvailable(false);
            return false;
        }
    }

    public Observable<Booking> getBookingChangesObservable() {
        return bookingChangesSubject;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Raise this after stops are edited, so the next booking that reaches the pricing step has its
     * IDs corrected again.
     */
    public void setStopsChanged(boolean stopsChanged) {
        this.stopsChanged = stopsChanged;
    }

    private static class GetPriceInformation {

        private final Booking local;
        private final Booking priced;

        public GetPriceInformation(Booking local, Booking priced) {
            this.local = local;
            this.priced = priced;
        }
    }
}
