/*
 * Creates the booking edited on the map screen and hands it to every registered
 * OnBookingCreateListener. When the first view attaches, it checks that the required local data is
 * present. If the check throws DataNotConsistenceForBookingCreationException, it fetches the
 * missing parts from the server, merges them into the local database and retries once. A new
 * booking is built from the current-user stream, while an existing booking is announced again
 * unchanged. init must be called before the first view attaches, because creation uses the login
 * manager, database helper, consistency policy and client that init injects.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.decorators.booking.DataConsistencePolicy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.DataNotConsistenceForBookingCreationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingProperty;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.Contact;
import com.valmelia.booking.lib.model.Everything;
import com.valmelia.booking.lib.model.IStorable;
import com.valmelia.booking.lib.model.ReferenceType;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.mvpbase.ProgressMvpView;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.request.EverythingRequest;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.ObtainEverythingRequestProcessor;
import com.valmelia.booking.lib.services.merge.MergeProcessor;
import com.valmelia.booking.lib.services.sync.SyncStatistic;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.BookingServiceDao;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;
import com.valmelia.booking.lib.store.database.ReferenceTypeDao;
import com.valmelia.booking.lib.utils.Closure;
import com.valmelia.booking.lib.utils.rx.RxHelper;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BookingPresenter extends MvpPresenter<ProgressMvpView> {
    private static final String TAG = BookingPresenter.class.getSimpleName();

    /**
     * Listeners are notified in registration order each time a booking is created, announced again
     * or has its extras updated.
     */
    private List<OnBookingCreateListener> listeners = new LinkedList<>();

    private DataConsistencePolicy dataConsistencePolicy;
    private LoginManager loginManager;
    private WsClient wsClient;

    private BookingDataBaseHelper dataBaseHelper;
    private Booking booking;
    /**
     * Set while a data reload is in progress. If the retry inside the reload's success callback
     * still fails the check, no further reload starts, so each failure gets at most one reload.
     */
    private boolean dataLoadAttempted;
    private Subscription userSubscription;

    public void init(LoginManager loginManager, BookingDataBaseHelper dataBaseHelper, DataConsistencePolicy dataConsistencePolicy, WsClient wsClient) {
        this.loginManager = loginManager;
        this.dataBaseHelper = dataBaseHelper;
        this.dataConsistencePolicy = dataConsistencePolicy;
        this.wsClient = wsClient;
    }

    /**
     * Returns this so registrations can be chained.
     */
    public BookingPresenter attach(OnBookingCreateListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    protected void onFirstViewAttach() {
        // Booking creation starts when the first view attaches, not when the presenter is
        // constructed.
        createBooking();
    }

    public void onBookingCancelled() {
        // Clearing the booking forces createBooking to build a new one instead of announcing the
        // cancelled one again.
        booking = null;
        createBooking();
    }

    private void createBooking() {
        try {
            // Throws before any state changes when required data is missing, which sends control
            // to the reload path in the catch block.
            dataConsistencePolicy.check();
            dataLoadAttempted = false;
            if (booking == null) {
                // Any earlier user subscription is dropped, so only one stream keeps creating
                // bookings.
                if (userSubscription != null) {
                    userSubscription.unsubscribe();
                }
                // Every user the stream emits builds a fresh booking and notifies listeners, so a
                // later emission replaces the current booking.
                userSubscription = loginManager.getCurrentUserAsObservable().subscribe(userDetails -> {
                    booking = BookingBusinessLogic.createNewBooking(userDetails, dataBaseHelper);
                    onBookingCreated();
                }, throwable -> {
                    ApplicationLog.e(TAG, "ECHO-18057: error creating booking, booking is null", throwable);
                    RxHelper.emptyOnError();
                });
            } else {
                onBookingCreated();
            }
        } catch (BookingException e) {
            ApplicationLog.e(TAG, "ECHO-18057: error creating booking, booking is null", e);
            // Only the inconsistency error with no reload already running triggers a reload; any
            // other BookingException is just logged.
            if (e instanceof DataNotConsistenceForBookingCreationException && !dataLoadAttempted) {
                dataLoadAttempted = true;
                // The mask is a bit set of what is missing; getEverything tests it for the
                // services, payment and references bits.
                int mask = ((DataNotConsistenceForBookingCreationException) e).getMask();
                loadData(mask).subscribe(aBoolean -> {
                    createBooking();
                    // The flag is reset only after the retry returns, so a retry that still fails
                    // the check is logged instead of starting another reload.
                    dataLoadAttempted = false;
                }, throwable -> {
                    dataLoadAttempted = false;
                    ApplicationLog.e(TAG, "can't load data for booking creation", throwable);
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops new bookings from being built from user emissions once the presenter
        // is destroyed.
        if (userSubscription != null) {
            userSubscription.unsubscribe();
        }
    }

    private void onBookingCreated() {
        for (OnBookingCreateListener listener : listeners) {
            listener.onBookingCreated(booking);
        }
    }

    private Observable<Boolean> loadData(final int mask) {
        // Takes only the first user, runs the blocking fetch on the io scheduler and delivers the
        // result on the main thread, where createBooking is retried.
        return loginManager.getCurrentUserAsObservable()
                .first()
                .flatMap(new Func1<UserDetails, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(UserDetails userDetails) {
                        return Observable.fromCallable(() -> {
                            // fromCallable turns any exception from the fetch, including
                            // CommunicationException, into an onError signal, which the caller
                            // logs.
                            getEverything(userDetails.getAuthenticationInfo(), mask);
                            return true;
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds one request from the mask and merges the response into the database. Example: with
     * SERVICES set and REFERENCES clear, services and the profile are requested but reference
     * types are not, and the reference sync flag is left unchanged.
     */
    final void getEverything(AuthenticationInfo authenticationInfo, int mask) throws CommunicationException {
        EverythingRequest.Builder builder = new EverythingRequest.Builder();
        builder.authenticationInfo(authenticationInfo);
        if ((mask & DataNotConsistenceForBookingCreationException.SERVICES) != 0) {
            builder.requestServices();
        }
        if ((mask & DataNotConsistenceForBookingCreationException.PAYMENT) != 0) {
            builder.requestBookingSettings();
        }
        if ((mask & DataNotConsistenceForBookingCreationException.REFERENCES) != 0) {
            builder.requestReferenceTypes(EverythingRequest.Builder.createRequest());
        }
        // the profile is requested together with services or booking settings
        if ((mask & (DataNotConsistenceForBookingCreationException.SERVICES | DataNotConsistenceForBookingCreationException.PAYMENT)) != 0) {
            builder.requestProfile();
        }
        EverythingRequest everythingRequest = builder.build();

        // Every merge below reads only the first element of the returned list.
        List<Everything> everythingElements = wsClient.getEverything(everythingRequest).getData();

        // Incoming reference types are merged against those already stored for the current
        // account.
        mergeLoadedData(ReferenceType.class, everythingElements.get(0).getReferenceTypes(),
                new Loader<ReferenceType>() {
                    @Override
                    protected List<ReferenceType> doLoad() throws SQLException {
                        ReferenceTypeDao dao = dataBaseHelper.getDao(ReferenceType.class);
                        return dao.queryAllForCurrentAccount();
                    }
                }, null);
        // Incoming services are marked active before the merge, matching the active-only set they
        // are compared with.
        mergeLoadedData(BookingService.class, everythingElements.get(0).getServices(),
                new Loader<BookingService>() {
                    @Override
                    protected List<BookingService> doLoad() throws SQLException {
                        BookingServiceDao dao = dataBaseHelper.getDao(BookingService.class);
                        return dao.queryActiveServices();
                    }
                }, new Closure() {
                    @Override
                    public void call(Object... args) {
                        ((BookingService) args[0]).setActive(true);
                    }
                });
        // The contact and settings are merged against an empty list rather than stored rows. A
        // null contact gives a one-element list holding null, which skips the account-id step.
        mergeLoadedData(Contact.class, Collections.singletonList(everythingElements.get(0).getContact()),
                new Loader<Contact>() {
                    @Override
                    protected List<Contact> doLoad() throws SQLException {
                        return Collections.emptyList();
                    }
                }, null);
        mergeLoadedData(BookingProperty.class, everythingElements.get(0).getSettings(),
                new Loader<BookingProperty>() {
                    @Override
                    protected List<BookingProperty> doLoad() throws SQLException {
                        return Collections.emptyList();
                    }
                }, null);

        SyncStatistic syncStatistic = ObtainEverythingRequestProcessor.getSyncStatistic(loginManager);

        // Reference sync is marked done only when the built request reports that reference types
        // were requested.
        if (everythingRequest.isReferenceTypeRequested()) {
            syncStatistic.setReferenceSyncDone(true);
        }
    }

    /**
     * Null or empty lists are skipped entirely, leaving the database untouched. Otherwise each
     * entity first goes through the optional closure, then gets the current account id, and
     * MergeProcessor reconciles the list with the rows the loader returns.
     */
    private <T extends IStorable> void mergeLoadedData(Class<T> entityType, List<T> entities, Loader<T> loader, Closure closure) {
        if (CollectionUtils.isNotEmpty(entities)) {
            int currentAccountId = MagentaBaseDao.currentAccountId();
            for (T entity : entities) {
                if (closure != null) {
                    closure.call(entity);
                }
                if (entity != null) {
                    entity.setAccountId(currentAccountId);
                }
            }
            try {
                new MergeProcessor(dataBaseHelper).merge(entityType, loader.loadFromDb(), entities);
            } catch (SQLException e) {
                ApplicationLog.e(TAG, "can't merge entities", e);
            }
        }

    }

    /**
     * Wraps a database query so that a SQLException becomes a logged empty list, letting the merge
     * proceed as if nothing were stored.
     */
    private abstract static class Loader<T> {

        public List<T> loadFromDb() {
            try {
                return doLoad();
            } catch (SQLException e) {
                ApplicationLog.e(TAG, "can't load data from db", e);
                return Collections.emptyList();
            }
        }

        protected abstract List<T> doLoad() throws SQLException;
    }

    public void onExtrasUpdateReceived() {
        // Adds extras to the current booking where needed, then announces the same booking again
        // so listeners refresh.
        BookingBusinessLogic.addExtrasIfNeeded(dataBaseHelper, booking);
        onBookingCreated();
    }
}
