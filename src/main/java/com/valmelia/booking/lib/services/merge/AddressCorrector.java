/*
 * Rewrites address-derived fields of stops in one of two modes, chosen by constructor. The
 * provider constructor builds an address-keyed map used by correctAliases and
 * correctClientAddressIDs. The DAO constructor enables correctStops, which updates stored stops in
 * bulk.
 */
package com.valmelia.booking.lib.services.merge;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Addressable;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressCorrector {
	private MagentaBaseDao<BookingStop, Long> stopDao;
	private Map<String, SpecialAddress> specialAddresses;

	public AddressCorrector(SpecialAddressProvider provider) {
		specialAddresses = new HashMap<>();
		// A failed load is logged rather than thrown, which leaves whatever addresses were
		// appended before the error.
		try {
			append(provider.getPersonalFavorites());
			for (List<SpecialAddress> addresses : provider.getMeetingPlaces().values()) {
				append(addresses);
			}
		} catch (SQLException e) {
			ApplicationLog.e(AddressCorrector.class.getSimpleName(), "error", e);
		}
	}

	public AddressCorrector(MagentaBaseDao<BookingStop, Long> stopDao) {
		this.stopDao = stopDao;
	}
	
	private AddressCorrector append(Collection<SpecialAddress> addresses) {
		for (SpecialAddress address : addresses) {
			// The first entry for an address wins. Favorites are appended before meeting places,
			// so a favorite shadows a meeting place at the same address.
			if (specialAddresses.get(address.getAddress()) == null) {
				specialAddresses.put(address.getAddress(), address);
			}
		}
		return this;
	}

	public void correctAliases(Collection<? extends Addressable> stops) {
		for (Addressable stop : stops) {
			Addressable address = specialAddresses.get(stop.getAddress());
			if (address != null) {
				stop.setAlias(address.getAlias());
			}
		}
	}
	
	public void correctClientAddressIDs(Collection<? extends BookingStop> stops) {
		for (BookingStop stop : stops) {
			// Cleared first, so a stop whose address is not a known favorite ends with no id.
			stop.setClientAddressId(null);
			SpecialAddress address = specialAddresses.get(stop.getAddress());
			if (address != null && address.getSpecialAddressType() == SpecialAddress.FAVORITE) {
				// Prefers the client address id and falls back to the remote id when that is null.
				stop.setClientAddressId(address.getClientAddressId() != null ? address.getClientAddressId() : address.getRemoteId());
			}
		}
	}
	
	public int correctStops(Addressable addr) throws SQLException {
		if (stopDao == null) {
			// Only the DAO constructor sets stopDao.
			throw new IllegalArgumentException(); // programming error
		}
		
		String alias = addr.getAlias();
		String address = addr.getAddress();
		
		UpdateBuilder<BookingStop, Long> updateBuilder = stopDao.updateBuilder();
		// Sets the alias on every stop of the same account with exactly this address, binding
		// values as SelectArg parameters; a null alias clears it. Returns the number of rows
		// changed.
		updateBuilder.updateColumnValue("alias", new SelectArg(alias))
			.where()
			.eq("address", new SelectArg(address))
			.and()
			.eq("account_id", new SelectArg(addr.getAccountId()));
		int count = updateBuilder.update();
		return count;
	}
}
