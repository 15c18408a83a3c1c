/*
 * Adds two operations on booking services to the shared base DAO: reading the current account's
 * active services, and saving a batch of services marked active.
 */
package com.valmelia.booking.lib.store.database;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.List;

public class BookingServiceDao extends MagentaBaseDao<BookingService, Long> {

	private static final String TAG = StringUtilities.tag(BookingServiceDao.class);

	public BookingServiceDao(Class<BookingService> dataClass) throws SQLException {
		super(dataClass);
	}

	public BookingServiceDao(ConnectionSource connectionSource, Class<BookingService> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public BookingServiceDao(ConnectionSource connectionSource, DatabaseTableConfig<BookingService> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public List<BookingService> queryActiveServices() throws SQLException {
		QueryBuilder<BookingService, Long> builder = queryBuilder();
		// Results are ordered by local id ascending and limited to active rows of the current
		// account, whose id is bound as a parameter.
		builder.orderBy("_id", true);
		builder.where()
				.eq("active", true)
				.and()
				.eq("account_id", new SelectArg(getCurrentAccountId()));
		return builder.query();
	}

	public void createOrUpdateActiveServices(List<BookingService> services) throws SQLException {
		if (!Utilities.isNullOrEmpty(services)) {
			for (BookingService service : services) {
				// Each service is set active before saving, so the batch appears in
				// queryActiveServices for its account. A null or empty list does nothing, and
				// services left out of the list keep their stored active flag.
				service.setActive(true);
				createOrUpdate(service);
			}
		}
	}
}
