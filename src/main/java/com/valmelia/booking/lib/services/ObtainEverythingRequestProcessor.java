/*
 * Syncs an account's data with one server call and hands the result to the parent's merge.
 * obtainFromServer builds the request from the current user's auth info and the cached
 * SyncStatistic, stamps the profile code as account id on every returned entity, and updates the
 * statistic. If the logged-in user changed during the call, it returns an empty list instead.
 * obtainFromDb builds the local Everything to merge against. The SyncStatistic is kept in
 * StrongReferenceCache and written through LoginManager only when a tracked value changes.
 */
package com.valmelia.booking.lib.services;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.AuthenticationInfo;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.BookingProperty;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.Everything;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.model.ReferenceType;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.request.EverythingRequest;
import com.valmelia.booking.lib.network.http.request.WsRequest;
import com.valmelia.booking.lib.services.sync.SyncStatistic;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.BookingServiceDao;
import com.valmelia.booking.lib.store.database.RatingQuestionTypeDao;
import com.valmelia.booking.lib.store.database.ReferenceTypeDao;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.cache.StrongReferenceCache;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ObtainEverythingRequestProcessor extends ObtainEntityRequestProcessor<Everything> {

    public static final String TAG = StringUtilities.tag(ObtainEverythingRequestProcessor.class);

    /**
     * Resolved through Injector while the field is initialized, so Injector.init must have run
     * before any processor is constructed.
     */
    private LoginManager loginManager = Injector.getInstance().inject(LoginManager.class);
    private SpecialAddressProvider addressProvider;


    public ObtainEverythingRequestProcessor(WsClient client, BookingDataBaseHelper helper) {
        super(client, helper, Everything.class);
        addressProvider = new SpecialAddressProvider(helper);
    }

    /**
     * Synchronized so that concurrent first calls cannot create two statistics. The first call
     * caches a new one and fills it from LoginManager, and later calls return the cached object.
     */
    public static synchronized SyncStatistic getSyncStatistic(LoginManager loginManager) {
        StrongReferenceCache strongReferenceCache = StrongReferenceCache.getInstance();
        SyncStatistic statistic = (SyncStatistic) strongReferenceCache.getFromCache(SyncStatistic.KEY);
        if (statistic == null) {
            statistic = new SyncStatistic();
            strongReferenceCache.putToCache(statistic);
            loginManager.read(statistic);
        }
        return statistic;
    }

    @Override
    public List<Everything> obtainFromServer() throws CommunicationException {
        // Captured before the request, so it can be compared with the current user once the
        // response arrives.
        final AuthenticationInfo authenticationInfo = loginManager.getCurrentUser().getAuthenticationInfo();

        final EverythingRequest request = createEverythingRequest(authenticationInfo, getSyncStatistic(loginManager));
        final List<Everything> serverData = getClient().getEverything(request).getData();

        // Only this first element is stamped and used for the statistic, but the whole list is
        // returned for the merge.
        Everything everything = serverData.get(0);

        // the user may have changed while the request was running
        if (request.getAuthInfo().equals(loginManager.getCurrentUser().getAuthenticationInfo())) {
            // The profile code becomes the account id of every entity in the response.
            correctEntities(everything, authenticationInfo.getProfile().code());
            updateSyncStatistic(request, everything);
            return serverData;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Example: with a page size of 50 and a stored revision R, the server is asked for up to 50
     * bookings newer than R, plus every other entity kind listed.
     */
    protected EverythingRequest createEverythingRequest(AuthenticationInfo authInfo, SyncStatistic statistic) {
        final EverythingRequest.Builder builder = new EverythingRequest.Builder();

        WsRequest bookingRequest = EverythingRequest.Builder.createRequest();
        bookingRequest.setCount((int) getBookingCountToSync());
        bookingRequest.setDataNewerThanTimestamp(statistic.getRevisionOfNewestBooking());

        builder.authenticationInfo(authInfo)
                .requestAddresses(EverythingRequest.Builder.createRequest())
                .requestSpecialAddresses(EverythingRequest.Builder.createRequest())
                .requestServices()
                .requestProfile()
                .requestBookingSettings()
                .requestBookings(bookingRequest)
                .requestMops()
                .requestJobRatingQuestions()
                .requestExtras();

        // Only BUSINESS profiles ask for reference types and account addresses.
        if (authInfo.getProfile() == Profile.BUSINESS) {
            builder.requestReferenceTypes(EverythingRequest.Builder.createRequest());
        }
        if (authInfo.getProfile() == Profile.BUSINESS) {
            builder.requestAccountAddresses(EverythingRequest.Builder.createRequest());
        }
        return builder.build();
    }

    /**
     * Subclasses can override this to change the page size. The value comes from Configuration and
     * is narrowed to int where it is used.
     */
    protected long getBookingCountToSync() {
        return Configuration.getInstance().getInitialBookingPageSize();
    }

    /**
     * Null lists are skipped. Personal addresses become FAVORITE, account addresses become
     * ACCOUNT_FAVORITE, and for all three address kinds the spec data is taken from the alias.
     */
    private void correctEntities(Everything everything, int accountId) {
        if (everything.getBookings() != null) {
            for (Booking booking : everything.getBookings()) {
                booking.setAccountId(accountId);
            }
        }
        if (everything.getServices() != null) {
            for (BookingService bookingService : everything.getServices()) {
                bookingService.setAccountId(accountId);
            }
        }
        if (everything.getReferenceTypes() != null) {
            for (ReferenceType referenceType : everything.getReferenceTypes()) {
                referenceType.setAccountId(accountId);
            }
        }
        if (everything.getRatingQuestionTypes() != null) {
            for (RatingQuestionType ratingQuestionType : everything.getRatingQuestionTypes()) {
                ratingQuestionType.setAccountId(accountId);
            }
        }
        if (everything.getAddresses() != null) {
            for (SpecialAddress specialAddress : everything.getAddresses()) {
                specialAddress.setAccountId(accountId);
                specialAddress.setSpecData(specialAddress.getAlias());
                specialAddress.setSpecialAddressType(SpecialAddress.FAVORITE);
            }
        }
        if (everything.getSpecialAddresses() != null) {
            Iterator<SpecialAddress> iterator = everything.getSpecialAddresses().iterator();

            // The iterator is used so that entries can be removed while looping without a
            // ConcurrentModificationException.
            while(iterator.hasNext()) {
                SpecialAddress specialAddress = iterator.next();
                specialAddress.setAccountId(accountId);
                specialAddress.setSpecData(specialAddress.getAlias());
                // A special address is kept as MEETING_PLACE only if its address ref has a special
                // place type name; otherwise it is dropped from the response. Each entry must have
                // an address ref.
                if (!StringUtilities.isNullOrEmpty(specialAddress.getAddressRef().getSpecialPlaceTypeName())) {
                    specialAddress.setSpecialAddressType(SpecialAddress.MEETING_PLACE);
                } else {
                    ApplicationLog.w(TAG, "unknown address type");
                    iterator.remove();
                }
            }
        }
        if (everything.getAccountAddresses() != null) {
            for (SpecialAddress specialAddress : everything.getAccountAddresses()) {
                specialAddress.setAccountId(accountId);
                specialAddress.setSpecData(specialAddress.getAlias());
                specialAddress.setSpecialAddressType(SpecialAddress.ACCOUNT_FAVORITE);
            }
        }
        if (everything.getSettings() != null) {
            for (BookingProperty bookingProperty : everything.getSettings()) {
                bookingProperty.setAccountId(accountId);
            }
        }
        if (everything.getContact() != null && everything.getContact().getLoyaltyCard() != null) {
            everything.getContact().getLoyaltyCard().setAccountId(accountId);
        }
    }

    /**
     * The business flag and bookingsSynced are always set, but they alone never trigger a write.
     * Example: if bookings come back with a newest timestamp of 900 and reference sync is already
     * done, nothing is persisted.
     */
    private void updateSyncStatistic(EverythingRequest request, Everything everything) {
        SyncStatistic syncStatistic = getSyncStatistic(loginManager);
        boolean statisticUpdated = false;
        syncStatistic.setBusinessActive(loginManager.getCurrentUser().isBusiness());
        if (!Utilities.isNullOrEmpty(everything.getBookings())) {
            syncStatistic.setBookingsSynced(true);
            // ignore implausibly small timestamps
            if (everything.getTimestampOfNewestBooking() > 1000L) {
                syncStatistic.setRevisionOfNewestBooking(everything.getTimestampOfNewestBooking());
                statisticUpdated = true;
            }
        }
        // The flag flips only once, and only for requests that asked for reference types, which
        // createEverythingRequest does for BUSINESS profiles.
        if (request.isReferenceTypeRequested() && !syncStatistic.isReferenceSyncDone()) {
            syncStatistic.setReferenceSyncDone(true);
            statisticUpdated = true;
        }
        if (statisticUpdated) {
            loginManager.write(syncStatistic);
        }
    }

    @Override
    protected List<Everything> obtainFromDb() throws SQLException {
        Everything everything = new Everything();
        everything.setAddresses(addressProvider.getPersonalFavorites());
        everything.setAccountAddresses(addressProvider.getAccountFavorites());
        // These casts require the helper to return these DAO subclasses for these entity classes.
        everything.setServices(((BookingServiceDao)getHelper().getDao(BookingService.class)).queryAllForCurrentAccount());
        everything.setReferenceTypes(((ReferenceTypeDao)getHelper().getDao(ReferenceType.class)).queryAllForCurrentAccount());
        everything.setBookings(Collections.<Booking>emptyList());
        everything.setSpecialAddresses(Collections.<SpecialAddress>emptyList());
        everything.setSettings(Collections.<BookingProperty>emptyList());
        everything.setRatingQuestionTypes(((RatingQuestionTypeDao)getHelper().getDao(RatingQuestionType.class)).queryAllForCurrentAccount());
        everything.setExtras(getHelper().getDao(BookingExtra.class).queryForAll());
        return Utilities.asList(everything);
    }


}
