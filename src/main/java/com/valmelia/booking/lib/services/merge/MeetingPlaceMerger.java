/*
 * Stores server meeting places that have no local counterpart with the same remote id, then
 * deletes every other meeting place of the current account. For each server-only item it looks for
 * rows with the same remote id and meeting-place type. If one of those rows has the same place id,
 * the item takes that row's local id and is updated; otherwise it is created. The local ids
 * written in this pass are then kept while all other meeting-place rows of the account are
 * deleted. Pairs found by the processor are not written here.
 */
package com.valmelia.booking.lib.services.merge;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MeetingPlaceMerger extends AbstractMerger<SpecialAddress>  {

	protected MeetingPlaceMerger() {
		super(SpecialAddress.class);

	}

	@Override
	public void processServerOnly(List<SpecialAddress> serverOnly) throws SQLException {

		MagentaBaseDao<SpecialAddress, ?> dao = getDao();
		List<Long> idsToNotDelete = new ArrayList<>();

		for(SpecialAddress item : serverOnly) {

			Long remoteId = item.getRemoteId();

			// Several rows can share a remote id, so the place id check below picks the row that
			// is updated.
			List<SpecialAddress> itemsInDb = dao.createSelectHelper()
					.param("remote_id", remoteId)
					.param("type", SpecialAddress.MEETING_PLACE)
					.query();

			boolean isInDb = false;
			if(!Utilities.isNullOrEmpty(itemsInDb)) {
				for(SpecialAddress entityInDb : itemsInDb) {
					if(Utilities.safeEquals(entityInDb.getAddressRef().getPlaceId(), item.getAddressRef().getPlaceId())) {
						item.setLocalId(entityInDb.getLocalId());
						isInDb = true;
						break;
					}
				}
			}

			if(isInDb) {
				dao.update(item);
			} else {
				dao.create(item);
			}

			// Ids collected here are the only meeting-place rows of this account that survive
			// deleteDeprecated.
			idsToNotDelete.add(item.getLocalId());
		}

		// The raw cast lets the wildcard-typed dao be passed where a Long-keyed dao is expected.
		deleteDeprecated((MagentaBaseDao) dao, idsToNotDelete);
		updateCode();
	}

	private void deleteDeprecated(MagentaBaseDao<SpecialAddress, Long> dao, List<Long> idsToNotDelete) throws SQLException {

		DeleteBuilder<SpecialAddress, Long> deleteBuilder = dao.deleteBuilder();
		Where<SpecialAddress, Long> where = deleteBuilder.where()
				.eq("account_id", dao.getCurrentAccountId())
	            .and().eq("type", SpecialAddress.MEETING_PLACE);

		// When nothing was written the notIn clause is skipped, so every meeting place of the
		// current account is deleted.
		if(!idsToNotDelete.isEmpty()) {
			where.and().notIn("_id", idsToNotDelete);
		}

		deleteBuilder.delete();
	}

	@Override
	protected int getUpdateMask() {
		return EverythingMerger.ADDRESS_MASK;
	}

	@Override
	public void merge(SpecialAddress oldObject, SpecialAddress newObject) throws SQLException {
		//do nothing
	}
}
