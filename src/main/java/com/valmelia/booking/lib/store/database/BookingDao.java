/*
 * Persists bookings together with their service record and stops, and loads bookings for the
 * signed-in account. Writing a booking first resolves its service against stored rows by remote
 * id, then saves the booking row, then saves each stop pointing at it. The three helper DAOs built
 * in init share this DAO's connection source. Collection deletes remove the bookings' stops before
 * the bookings. Reading a single booking prunes extras that no longer exist in the extras table,
 * and mergeStops removes stored stops that a booking no longer carries.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.BookingExtraValue;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class BookingDao extends MagentaBaseDao<Booking, Long> {


    /**
     * Helper DAOs for the child tables, each created in init from the same connection source as
     * this DAO.
     */
    private MagentaBaseDao<BookingStop, Long> stopDao;
    private BookingExtraDao bookingExtrasDao;
    private BookingServiceDao serviceDao;

    public BookingDao(Class<Booking> dataClass) throws SQLException {
        super(dataClass);
        init();
    }

    public BookingDao(ConnectionSource connectionSource, Class<Booking> dataClass) throws SQLException {
        super(connectionSource, dataClass);
        init();
    }

    public BookingDao(ConnectionSource connectionSource, DatabaseTableConfig<Booking> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
        init();
    }

    /**
     * Called from every constructor after the superclass constructor has run, because it builds
     * the helper DAOs from the connection source held by the superclass.
     */
    private void init() {
        try {
            stopDao = DaoManager.createDao(getConnectionSource(), BookingStop.class);
            serviceDao = DaoManager.createDao(getConnectionSource(), BookingService.class);
            bookingExtrasDao = DaoManager.createDao(getConnectionSource(), BookingExtra.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int create(Booking booking) throws SQLException {
        // The service is resolved before the booking row is written, so the booking refers to a
        // stored service row. Stops are written afterwards, once the booking row exists and can be
        // referenced by them.
        createServiceIfNotExists(booking);
        int count = super.create(booking);
        updateStops(booking);
        return count;
    }

    @Override
    public int update(Booking booking) throws SQLException {
        // Same order as create. Stops go through createOrUpdate, so stops that were dropped from
        // the booking stay stored unless mergeStops is called.
        createServiceIfNotExists(booking);
        int count = super.update(booking);
        updateStops(booking);
        return count;
    }

    @Override
    public int delete(Booking booking) throws SQLException {
        throw new UnsupportedOperationException("Implement deletion correctly");
    }

    @Override
    public int deleteById(Long aLong) throws SQLException {
        throw new UnsupportedOperationException("Implement deletion correctly");
    }

    @Override
    public int deleteIds(Collection<Long> longs) throws SQLException {
        throw new UnsupportedOperationException("Implement deletion correctly");
    }

    @Override
    public int delete(Collection<Booking> bookings) throws SQLException {
        // Stops are removed first, using each booking's in-memory stop list, so stored stops
        // missing from getStops are not deleted here.
        deleteStops(bookings);
        return super.delete(bookings);
    }

    private void deleteStops(Collection<Booking> bookings) throws SQLException {
        List<Long> stopsIds = new ArrayList<>();
        for (Booking booking : bookings) {
            for (BookingStop stop : booking.getStops()) {
                stopsIds.add(stop.getLocalId());
            }
        }
        stopDao.deleteIds(stopsIds);
    }

    private void updateStops(Booking booking) throws SQLException {
        for (BookingStop stop : booking.getStops()) {
            // Each stop is tied to this booking and copies its account id before it is inserted or
            // updated by its primary key.
            stop.setBooking(booking);
            stop.setAccountId(booking.getAccountId());
            stopDao.createOrUpdate(stop);
        }
    }

    private void createServiceIfNotExists(Booking booking) throws SQLException {
        BookingService service = booking.getServiceRecord();
        // If a service with the same remote id is already stored, the booking is pointed at that
        // row instead of inserting a duplicate. Otherwise the incoming service is stamped with the
        // current account and inserted.
        BookingService existed = serviceDao.queryByRemote(service.getRemoteId());
        if (existed != null) {
            booking.setServiceRecord(existed);
        } else {
            service.setAccountId(getCurrentAccountId());
            serviceDao.createIfNotExists(service);
        }
    }

    /**
     * Returns remote ids of the current account's bookings that still need confirmation
     */
    public long[] loadCompletedBookingsWithoutGratuities() throws SQLException {
        QueryBuilder<Booking, Long> builder = queryBuilder();
        Where<Booking, Long> where = builder.where();
        where.eq("needConfirmation", Boolean.TRUE)
                .and()
                .eq("account_id", getCurrentAccountId());
        builder.setWhere(where);
        List<Booking> bookings = query(builder.prepare());
        if (bookings != null) {
            long[] bookingIds = new long[bookings.size()];
            for (int i = 0; i < bookingIds.length; i++) {
                // The array holds remote ids, not local ids, in the order the query returned the
                // rows.
                bookingIds[i] = bookings.get(i).getRemoteId();
            }
            return bookingIds;
        } else {
            return new long[0];
        }
    }

    public Booking getLastBooking() throws SQLException {
        QueryBuilder<Booking, Long> builder = queryBuilder();
        builder.where().eq("account_id", getCurrentAccountId());
        // The newest booking is taken as the one with the highest remote_id for the current
        // account. queryForFirst yields null when the account has no bookings.
        return builder.orderBy("remote_id", false).queryForFirst();
    }

    public Booking getBooking(long localId) throws SQLException {
        Booking booking = queryForId(localId);
        // The extras list is pruned in place on the returned object before it reaches the caller.
        validateExtras(booking.getBookingExtras());
        return booking;
    }

    /**
     * this method will remove all bookingextras from booking, which are not exist at this moment in bookingExtraDao
     *
     * @param extras
     */
    private void validateExtras(List<BookingExtraValue> extras) {
        if (CollectionUtils.isNotEmpty(extras)) {
            Iterator<BookingExtraValue> i = extras.iterator();
            while (i.hasNext()) {
                BookingExtraValue extra = i.next();
                boolean visible = bookingExtrasDao.isVisible(extra.getExtraId());
                if (!visible) {
                    // Removal goes through the iterator so the list can change while it is being
                    // walked. An extra whose remote id is not found, or whose lookup fails, is
                    // dropped.
                    i.remove();
                }
            }
        }
    }

    public void mergeStops(Booking booking) throws SQLException {
        ArrayList<Long> stopLocalIds = new ArrayList<Long>(booking.getStops().size());
        for (BookingStop stop : booking.getStops()) {
            stopLocalIds.add(stop.getLocalId());
        }
        DeleteBuilder<BookingStop, Long> builder = stopDao.deleteBuilder();
        // Deletes this booking's stored stops whose _id is not among its current stops. For
        // example, stored stops 4, 5 and 6 with the booking now holding 4 and 6 deletes stop 5. It
        // is run after update, so newly added stops already have ids.
        builder.where()
                .eq("booking_id", new SelectArg(booking.getLocalId())).and()
                .notIn("_id", stopLocalIds);
        builder.delete();
    }
}
