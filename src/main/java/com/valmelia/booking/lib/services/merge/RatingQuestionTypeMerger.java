/*
 * Merges rating question types. A pair is written only when the two objects differ. Local-only
 * types are deleted. Server-only types are stamped with the current account and then stored,
 * reusing the local id of an existing row with the same account and remote id. Deleting calls
 * updateCode, and the type's mask is CONTACT_MASK.
 */
package com.valmelia.booking.lib.services.merge;

import com.j256.ormlite.stmt.SelectArg;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RatingQuestionTypeMerger extends AbstractMerger<RatingQuestionType> {

	protected RatingQuestionTypeMerger()
	{
		super(RatingQuestionType.class);
	}

	@Override
	public void merge(RatingQuestionType oldObject, RatingQuestionType newObject) throws SQLException {
		if(!oldObject.equals(newObject))
			super.merge(oldObject, newObject);
	}

	@Override
	public void processDbOnly(List<RatingQuestionType> dbOnly) throws SQLException
	{
		// Local-only types are hard-deleted, and updateCode is then called unconditionally.
		getDao().delete(dbOnly);
		updateCode();
	}

	@Override
	public void processServerOnly(List<RatingQuestionType> serverOnly) throws SQLException
	{
		if(Utilities.isNullOrEmpty(serverOnly))
		{
			return;
		}

		Map<String, Object> params = new HashMap<>(2);

		for(RatingQuestionType type : serverOnly)
		{
			params.clear();
			// The account id is set before the lookup, so the lookup is scoped to the current
			// account and the stored row belongs to it.
			type.setAccountId(getDao().getCurrentAccountId());

			params.put("account_id", new SelectArg(type.getAccountId()));
			params.put("remote_id", new SelectArg(type.getRemoteId()));

			List<RatingQuestionType> alreadyThere = getDao().queryForFieldValues(params);
			if(!Utilities.isNullOrEmpty(alreadyThere))
			{
				// Adopting the first match's local id makes createOrUpdate update that row rather
				// than insert another one.
				type.setLocalId(alreadyThere.get(0).getLocalId());
			}

			getDao().createOrUpdate(type);
		}
	}

	@Override
	protected int getUpdateMask()
	{
		return EverythingMerger.CONTACT_MASK;
	}
}
