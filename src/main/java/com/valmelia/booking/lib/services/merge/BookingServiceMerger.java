/*
 * Merges booking services so that a service still used by a booking is deactivated instead of
 * deleted. Server-only services are saved via the DAO's createOrUpdateActiveServices.
 */
package com.valmelia.booking.lib.services.merge;

import com.j256.ormlite.stmt.SelectArg;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.store.database.BookingServiceDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BookingServiceMerger extends AbstractMerger<BookingService> {

	protected BookingServiceMerger() {
		super(BookingService.class);
	}

	@Override
	public void merge(BookingService oldObject, BookingService newObject) throws SQLException {
		// Forcing active before comparing makes a stored inactive service differ, so a service the
		// server returns again is reactivated.
		newObject.setActive(true);
		if (oldObject.equals(newObject)) {
			return;	
		}
		
		super.merge(oldObject, newObject);
	}
	
	@Override
	public void processDbOnly(List<BookingService> dbOnly) throws SQLException {
		List<Long> safeToDelete = new ArrayList<>();
		for (BookingService service : dbOnly) {
			// Deactivated rather than deleted while current-account bookings refer to it.
			if (bookingsWithServiceExist(service.getLocalId())) {
				service.setActive(false);
				getDao().update(service);
			} else {
				safeToDelete.add(service.getLocalId());
			}
		}
		
		// The remaining services are deleted in one call by local id.
		getDao().deleteIds(safeToDelete);
		updateCode();
	}

	public boolean bookingsWithServiceExist(long serviceId) throws SQLException {
		return getCountOfBookingsWithService(serviceId) > 0;
	}

	public long getCountOfBookingsWithService(long serviceId) throws SQLException {
		// Counts current-account bookings whose service column equals the given id.
		return dataBaseHelper.getDao(Booking.class).queryBuilder().where()
				.eq("service", new SelectArg(serviceId))
				.and()
				.eq("account_id", new SelectArg(getDao().getCurrentAccountId()))
				.countOf();
	}

	@Override
	public void processServerOnly(List<BookingService> serverOnly) throws SQLException {
		if (serverOnly.isEmpty()) {
			return;	
		}
		
		getDao().createOrUpdateActiveServices(serverOnly);
		updateCode();
	}
	
	@Override
	protected BookingServiceDao getDao() throws SQLException {
		return (BookingServiceDao) super.getDao();
	}
	
	@Override
	protected int getUpdateMask() {
		return EverythingMerger.SERVICE_MASK;
	}
}
