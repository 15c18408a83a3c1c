/*
 * Opens the app's SQLite bookings database through ORMLite, creates and rebuilds its tables, and
 * hands out one cached DAO per entity class. daoMap serves both as the list of stored entity
 * classes and as the DAO cache. Its keys are registered with null values in the constructor, and
 * the DAOs fill its values. As a result onCreate, onUpgrade and getStorableEntities all walk the
 * same set. The other methods query bookings, cards, reference data and pickup notes. Most wrap
 * their work in Observable.fromCallable, so it runs only on subscription and errors arrive through
 * onError. A few run directly and log and swallow SQL errors.
 */
package com.valmelia.booking.lib.store.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.BookingProperty;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStatus;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.model.ReferenceType;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.AuthDataStorage;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

import rx.Observable;

@Singleton
public class BookingDataBaseHelper extends OrmLiteSqliteOpenHelper {

    private final static String DATABASE_NAME = "com.magenta.booking.android.bookings_db";
    private final static String TAG = StringUtilities.tag(BookingDataBaseHelper.class);
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops and recreates
     * every table.
     */
    private final static int DATABASE_VERSION = 46;
    /**
     * Keys are the entity classes that have tables. Values are DAOs created on first request, null
     * until then and reset to null on close.
     */
    private final Map<Class, MagentaBaseDao> daoMap = new HashMap<>();
    private final Context context;
    @Inject
    private AuthDataStorage authDataStorage;

    private BookingDataBaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
        this.context = context;
        // Registration order has no effect: HashMap iteration order decides the order in which
        // tables are created and dropped.
        daoMap.put(Booking.class, null);
        daoMap.put(BookingService.class, null);
        daoMap.put(BookingStop.class, null);
        daoMap.put(ReferenceType.class, null);
        daoMap.put(BookingProperty.class, null);
        daoMap.put(SpecialAddress.class, null);
        daoMap.put(CreditCard.class, null);
        daoMap.put(RatingQuestionType.class, null);
        daoMap.put(BookingExtra.class, null);
        daoMap.put(LoyaltyCard.class, null);
    }

    @Inject
    private BookingDataBaseHelper(Context context) {
        // Injected constructor; it fixes the file name and version and uses the default cursor
        // factory.
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class cls : daoMap.keySet()) {
                // A failure on any table aborts creation with a RuntimeException, and tables
                // created before it stay in place.
                TableUtils.createTable(connectionSource, cls);
            }
        } catch (SQLException e) {
            ApplicationLog.e(TAG, "error creating DB " + DATABASE_NAME);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            for (Class cls : daoMap.keySet()) {
                // The upgrade keeps no data and ignores oldVer and newVer. Every registered table
                // is dropped, with errors ignored, and auth storage is told about the upgrade. The
                // schema is then rebuilt from scratch.
                TableUtils.dropTable(connectionSource, cls, true);
            }
            authDataStorage.onUpgradeDataStorage();
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            ApplicationLog.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        MagentaBaseDao dao;
        // Lookup and creation run under the map's lock, so concurrent callers get the same DAO
        // instance. The cast means each registered entity's DAO class must extend MagentaBaseDao.
        // A class that is not yet a key is added to the map and from then on counts among the
        // storable entities.
        synchronized (daoMap) {
            dao = daoMap.get(clazz);
            if (dao == null) {
                dao = (MagentaBaseDao) super.getDao(clazz);
                daoMap.put(clazz, dao);
            }
        }
        return (D) dao;
    }

    @Override
    public void close() {
        super.close();
        synchronized (daoMap) {
            for (Map.Entry<Class, MagentaBaseDao> entry : daoMap.entrySet()) {
                // Entries are set to null rather than removed, so the class registry survives and
                // the next getDao call builds fresh DAOs.
                entry.setValue(null);
            }
        }
    }

    public Set<Class> getStorableEntities() {
        // Returns the map's live key view, not a copy.
        return daoMap.keySet();
    }

    public Observable<com.valmelia.booking.lib.model.Booking> getBooking(final long remoteId) {
        // Deferred: the query runs only when subscribed, on whatever scheduler the subscriber
        // chooses.
        return Observable.fromCallable(() -> getBookingByRemoteId(remoteId));
    }

    public Booking getBookingByRemoteId(long remoteId) throws SQLException {
        return getBookingDao().queryByRemote(remoteId);
    }

    public Observable<List<ReferenceType>> getReferenceTypes() {
        return Observable.fromCallable(() -> ((ReferenceTypeDao) getDao(ReferenceType.class)).queryActiveReferenceTypes());
    }

    public Observable<List<RatingQuestionType>> getRatingQuestions() {
        return Observable.fromCallable(() -> {
            RatingQuestionTypeDao dao = BookingDataBaseHelper.this.getDao(RatingQuestionType.class);
            return dao.getQuestions();
        });
    }

    public Observable<List<BookingExtra>> getBookingExtras() {
        return Observable.fromCallable(() -> {
            BookingExtraDao dao = BookingDataBaseHelper.this.getDao(BookingExtra.class);
            return dao.queryForAll();
        });
    }

    public Observable<Integer> updateBooking(Booking booking) {
        return Observable.fromCallable(() -> getBookingDao().update(booking));
    }

    public int createOrUpdateBooking(Booking booking) throws SQLException {
        BookingDao dao = getBookingDao();
        // The incoming booking is stamped with the current account before it is saved.
        booking.setAccountId(MagentaBaseDao.currentAccountId());
        // Matching is by remote id. If a row exists, its local id goes to the booking so update
        // targets that row, and mergeStops then deletes stored stops the incoming booking no
        // longer has. The returned count covers only the booking row, not the stop writes.
        Long existedId = dao.localIdByRemote(booking.getRemoteId());
        int result = 0;
        if (existedId != null) {
            booking.setLocalId(existedId);
            result = dao.update(booking);
            dao.mergeStops(booking);
        } else {
            result = dao.create(booking);
        }
        return result;
    }

    public BookingDao getBookingDao() throws SQLException {
        return getDao(Booking.class);
    }

    public Observable<Integer> deleteCreditCard(CreditCard card) {
        return Observable.fromCallable(() -> {
            CreditCardDao dao = getDao(CreditCard.class);
            DeleteBuilder<CreditCard, Long> builder = dao.deleteBuilder();
            // Matches on remote_id only, so rows for this card under any account are removed. The
            // callable returns the number of deleted rows.
            builder.where().in("remote_id", card.getRemoteId());
            return builder.delete();
        });
    }

    public boolean isCardExists(CreditCard creditCard) {
        // A null card and a query error both give false.
        if (creditCard == null) {
            return false;
        }

        try {
            CreditCardDao dao = getDao(CreditCard.class);
            QueryBuilder qb = dao.queryBuilder();
            qb.where().eq("remote_id", creditCard.getRemoteId());
            return qb.countOf() > 0;
        } catch (SQLException e) {
            ApplicationLog.e(TAG, "error", e);
            return false;
        }
    }

    public CreditCard getDefaultCreditCard() {
        try {
            CreditCardDao dao = getDao(CreditCard.class);
            List<CreditCard> creditCards = dao.queryAllForCurrentAccount();
            if (CollectionUtils.isEmpty(creditCards)) {
                return null;
            } else {
                for (CreditCard card : creditCards) {
                    // The first card flagged useAsDefault wins. Without one, the account's first
                    // card is returned, so any non-empty list yields a card.
                    if (card.isUseAsDefault()) {
                        return card;
                    }
                }
                return creditCards.get(0);
            }
        } catch (SQLException e) {
            ApplicationLog.w(TAG, e);
            return null;
        }
    }

    public CreditCard getDefaultAccountCreditCard() {
        try {
            CreditCardDao dao = getDao(CreditCard.class);
            List<CreditCard> creditCards = dao.queryAllForCurrentAccount();
            if (CollectionUtils.isEmpty(creditCards)) {
                return null;
            } else {
                for (CreditCard card : creditCards) {
                    // Unlike getDefaultCreditCard there is no fallback: with no flagged card the
                    // result is null.
                    if (card.isDefaultAccountCreditCard()) {
                        return card;
                    }
                }
            }
        } catch (SQLException e) {
            ApplicationLog.w(TAG, e);
            return null;
        }
        return null;
    }

    public String getLastNotesForPickup(String address) {
        String notes = "";
        try {
            MagentaBaseDao<BookingStop, Long> dao = getDao(BookingStop.class);
            // Subquery: ids of the current account's bookings that have a pickup stop at exactly
            // this address, which is bound as a parameter.
            QueryBuilder<BookingStop, Long> builder = dao.queryBuilder().selectColumns("booking_id");
            builder.where()
                    .eq("type", new SelectArg(BookingStop.StopType.PICKUP)).and()
                    .eq("address", new SelectArg(address)).and()
                    .eq("account_id", MagentaBaseDao.currentAccountId());

            // Among those bookings with cancelled, completed or COA status, the one with the
            // latest date supplies its instructions. No match, or a SQL error, leaves the empty
            // string.
            Booking booking = getBookingDao().queryBuilder().orderBy("date", false).
                    where()
                    .in("_id", builder)
                    .and().in("status", BookingStatus.CANCELLED, BookingStatus.COMPLETED, BookingStatus.COA)
                    .queryForFirst();
            if (booking != null) {
                notes = booking.getAdditionalInstructions();
            }
        } catch (SQLException e) {
            ApplicationLog.w(TAG, e);
        }
        return notes;
    }

    public Observable<LoyaltyCard> loadLoyaltyCard() {
        return Observable.fromCallable(() -> {
            LoyaltyCardDao dao = BookingDataBaseHelper.this.getDao(LoyaltyCard.class);
            return dao.getActiveCard();
        });
    }
}
