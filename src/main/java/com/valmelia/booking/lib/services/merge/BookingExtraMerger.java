/*
 * Merges booking extras: unchanged pairs are skipped, local-only extras are deleted, and
 * server-only extras are saved. A server-only extra reuses the local id of any stored row that
 * shares its remote id.
 */
package com.valmelia.booking.lib.services.merge;

import com.j256.ormlite.stmt.SelectArg;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookingExtraMerger extends AbstractMerger<BookingExtra> {

	protected BookingExtraMerger() {
		super(BookingExtra.class);
	}
	
	@Override
	public void merge(BookingExtra oldObject, BookingExtra newObject) throws SQLException {
		if (oldObject.equals(newObject)) {
			return;	
		}
		
		super.merge(oldObject, newObject);
	}
	
	@Override
	public void processDbOnly(List<BookingExtra> dbOnly) throws SQLException {
		getDao().delete(dbOnly);
		// Sets the extras bit even when the list is empty.
		updateCode();
	}

	@Override
	public void processServerOnly(List<BookingExtra> serverOnly) throws SQLException {
		if (Utilities.isNullOrEmpty(serverOnly)) {
			return;
		}

		Map<String, Object> searchByValuesMap = new HashMap<>(2);
		for (BookingExtra extra : serverOnly) {
			// One map is reused, so it is emptied before each lookup.
			searchByValuesMap.clear();
			searchByValuesMap.put("remote_id", new SelectArg(extra.getRemoteId()));

			List<BookingExtra> loadedExtra = getDao().queryForFieldValues(searchByValuesMap);
			if (!Utilities.isNullOrEmpty(loadedExtra)) {
				// Taking the first match's local id makes createOrUpdate update that row instead
				// of inserting a duplicate.
				extra.setLocalId(loadedExtra.get(0).getLocalId());
			}

			getDao().createOrUpdate(extra);
		}
		updateCode();
	}

	@Override
	protected int getUpdateMask() {
		return EverythingMerger.EXTRAS_MASK;
	}
}
