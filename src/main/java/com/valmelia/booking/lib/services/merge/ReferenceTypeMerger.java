/*
 * Merges reference types by remote id. A pair is written only when the two objects differ.
 * Local-only references are soft-deleted: a CURRENT reference is switched to DELETED and updated.
 * Server-only references reuse the local id of any row with the same remote id, so createOrUpdate
 * writes over it. Its mask is REFERENCE_MASK.
 */
package com.valmelia.booking.lib.services.merge;

import com.j256.ormlite.stmt.SelectArg;
import com.valmelia.booking.lib.model.ReferenceType;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class ReferenceTypeMerger extends AbstractMerger<ReferenceType> {

	protected ReferenceTypeMerger() {
		super(ReferenceType.class);
	}

	@Override
	public void merge(ReferenceType oldObject, ReferenceType newObject) throws SQLException {
		if(!oldObject.equals(newObject))
			super.merge(oldObject, newObject);
	}

	@Override
	public void processDbOnly(List<ReferenceType> dbOnly) throws SQLException
	{
		boolean updated = false;
		for(ReferenceType reference : dbOnly)
		{
			// Only CURRENT references change; rows with any other status are skipped, so a
			// reference that is already DELETED is not written again.
			if(reference.getStatus() == ReferenceType.Status.CURRENT)
			{
				reference.setStatus(ReferenceType.Status.DELETED);
				getDao().update(reference);

				updated = true;
			}
		}
		// updateCode is called only when at least one row changed status, so an empty or
		// all-deleted list leaves the code untouched.
		if(updated)
		{
			updateCode();
		}
	}

	@Override
	public void processServerOnly(List<ReferenceType> serverOnly) throws SQLException
	{
		if(CollectionUtils.isEmpty(serverOnly))
		{
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>(2);

		for(ReferenceType reference : serverOnly)
		{
			params.clear();
			// Unlike the other mergers, the lookup here filters on remote id alone, with no
			// account condition.
			params.put("remote_id", new SelectArg(reference.getRemoteId()));
			List<ReferenceType> alreadyThere = getDao().queryForFieldValues(params);

			if(!CollectionUtils.isEmpty(alreadyThere))
			{
				reference.setLocalId(alreadyThere.get(0).getLocalId());
			}

			getDao().createOrUpdate(reference);
		}
	}

	@Override
	protected int getUpdateMask()
	{
		return EverythingMerger.REFERENCE_MASK;
	}
}
