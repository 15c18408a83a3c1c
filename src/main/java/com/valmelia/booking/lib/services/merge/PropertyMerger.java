/*
 * Writes server-only booking properties. Before each write it looks for a local row with the same
 * account id and property key. If such a row exists, the property takes over its local id, so
 * createOrUpdate updates that row instead of adding a duplicate key. Paired properties are handled
 * by the inherited merge.
 */
package com.valmelia.booking.lib.services.merge;

import com.j256.ormlite.stmt.SelectArg;
import com.valmelia.booking.lib.model.BookingProperty;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PropertyMerger extends AbstractMerger<BookingProperty>  {
	protected PropertyMerger() {
		super(BookingProperty.class);
	}

	@Override
	public void processServerOnly(List<BookingProperty> serverOnly) throws SQLException
	{
		if(serverOnly.isEmpty())
		{
			return;
		}

		Map<String, Object> params = new HashMap<>(2);

		for(BookingProperty property : serverOnly)
		{
			params.clear();
			// The values are bound as SelectArg query arguments rather than placed into the query
			// text.
			params.put("account_id", new SelectArg(property.getAccountId()));
			params.put("property_key", new SelectArg(property.getKey()));

			List<BookingProperty> alreadyThere = getDao().queryForFieldValues(params);
			if(!Utilities.isNullOrEmpty(alreadyThere))
			{
				property.setLocalId(alreadyThere.get(0).getLocalId());
			}
			getDao().createOrUpdate(property);
		}
	}

	@Override
	protected int getUpdateMask() {
		// Property changes set no bit in the update code.
		return 0;
	}
}
