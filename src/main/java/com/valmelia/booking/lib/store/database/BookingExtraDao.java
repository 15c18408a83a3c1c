/*
 * Extends the shared base DAO for booking extras with two existence checks that turn SQL errors
 * into false.
 */
package com.valmelia.booking.lib.store.database;

import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.valmelia.booking.lib.model.BookingExtra;

import java.sql.SQLException;

public class BookingExtraDao extends MagentaBaseDao<BookingExtra, Long> {
    public BookingExtraDao(Class<BookingExtra> dataClass) throws SQLException {
        super(dataClass);
    }

    public BookingExtraDao(ConnectionSource connectionSource, Class<BookingExtra> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public BookingExtraDao(ConnectionSource connectionSource, DatabaseTableConfig<BookingExtra> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }

    public boolean isExists() {
        try {
            QueryBuilder<BookingExtra, Long> qb = queryBuilder();
            // True when the table holds any row at all, for any account.
            return qb.countOf() > 0;
        } catch (SQLException e) {
            return false;
        }
    }

    public boolean isVisible(long bookingExtraId) {
        try {
            QueryBuilder<BookingExtra, Long> qb = queryBuilder();
            // An extra counts as visible when a row with this remote id exists. A failed query is
            // logged and counts as not visible, so BookingDao.validateExtras then drops the extra.
            qb.where().eq("remote_id", bookingExtraId);
            BookingExtra extra = qb.queryForFirst();
            return extra != null;
        } catch (SQLException e) {
            Log.e(BookingExtraDao.class.getName(), e.getMessage(), e);
            return false;
        }
    }
}
