/*
 * Merges saved addresses and pushes each alias change onto stored stops through a lazily built
 * DAO-mode AddressCorrector. Removing an address clears its alias on matching stops before
 * deletion. The running count of corrected stops makes updateCode also flag bookings.
 */
package com.valmelia.booking.lib.services.merge;

import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.List;

public class AddressMerger extends AbstractMerger<SpecialAddress> {
	/**
	 * Cumulative across calls. Once positive, every later updateCode sets BOOKING_MASK as well.
	 */
	private int correctedStopsCount;
	private AddressCorrector corrector;
	
	protected AddressMerger() {
		super(SpecialAddress.class);
	}

	@Override
	public void merge(SpecialAddress oldObject, SpecialAddress newObject) throws SQLException {
		if (Utilities.safeEquals(newObject, oldObject)) {
			return;
		}
		
		// Stops are rewritten only when the alias changed.
		if (!Utilities.safeEquals(newObject.getAddressRef().getAlias(), oldObject.getAddressRef().getAlias())) {
			correctedStopsCount += getCorrector().correctStops(newObject);
		}
				
		getDao().update(newObject);
		// Runs after correctStops, so stops corrected by this merge already count toward the
		// booking bit.
		updateCode();
	}
	
	@Override
	public void processDbOnly(List<SpecialAddress> dbOnly) throws SQLException {
		for (SpecialAddress addr : dbOnly) {
			// Nulled so that correctStops clears the alias on stops still using this address.
			addr.setAlias(null);
			correctedStopsCount += getCorrector().correctStops(addr);
		}
		
		getDao().delete(dbOnly);
		updateCode();
	}
	
	@Override
	public void processServerOnly(List<SpecialAddress> serverOnly) throws SQLException {
		if (serverOnly.isEmpty()) {
			return;
		}
		
		for (SpecialAddress addr : serverOnly) {
			getDao().createOrUpdate(addr);
			correctedStopsCount += getCorrector().correctStops(addr);
		}
		
		updateCode();
	}
	
	private AddressCorrector getCorrector() throws SQLException {
		if (corrector == null) {
			corrector = new AddressCorrector((MagentaBaseDao<BookingStop, Long>) dataBaseHelper.getDao(BookingStop.class));
		}
		return corrector;
	}
	
	@Override
	protected void updateCode() {
		super.updateCode();
		if (correctedStopsCount > 0) {
			// stops were changed, so bookings need refreshing too
			updateCode |= EverythingMerger.BOOKING_MASK;
		}
	}

	@Override
	protected int getUpdateMask() {
		return EverythingMerger.ADDRESS_MASK;
	}
}
