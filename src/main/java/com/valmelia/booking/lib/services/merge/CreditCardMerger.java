/*
 * Merges credit cards for the current account: each saved card is stamped with the current account
 * id, and local-only cards are deleted unless they are the default account card. Server-only cards
 * reuse the local id of a stored card with the same account and remote id.
 */
package com.valmelia.booking.lib.services.merge;

import com.j256.ormlite.stmt.SelectArg;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditCardMerger extends AbstractMerger<CreditCard> {

	protected CreditCardMerger() {
		super(CreditCard.class);

	}

	/**
	 * Sets only the helper, without init, so processor stays null; getDao still works because it
	 * needs only the helper.
	 */
	public CreditCardMerger(BookingDataBaseHelper dataBaseHelper) {
		this();
		this.dataBaseHelper = dataBaseHelper;
	}

	@Override
	public void merge(CreditCard oldObject, CreditCard newObject) throws SQLException {
		if (!newObject.equals(oldObject)) {
			newObject.setAccountId(getDao().getCurrentAccountId());
			getDao().createOrUpdate(newObject);
		}
	}

	@Override
	public void processDbOnly(List<CreditCard> dbOnly) throws SQLException {
		List<CreditCard> ccToDelete = new ArrayList<>();

		for(CreditCard cc : dbOnly) {
			// Default account cards survive even when missing from the server list.
			if(!cc.isDefaultAccountCreditCard()) {
				ccToDelete.add(cc);
			}
		}
		getDao().delete(ccToDelete);
		updateCode();
	}

	@Override
	public void processServerOnly(List<CreditCard> serverOnly) throws SQLException {
		if (Utilities.isNullOrEmpty(serverOnly)) {
			return;
		}

		Map<String, Object> searchByValuesMap = new HashMap<>(2);
		for (CreditCard card : serverOnly) {
			searchByValuesMap.clear();
			card.setAccountId(getDao().getCurrentAccountId());
			// Matching on both account and remote id keeps a card from attaching to another
			// account's row.
			searchByValuesMap.put("account_id", new SelectArg(card.getAccountId()));
			searchByValuesMap.put("remote_id", new SelectArg(card.getRemoteId()));

			List<CreditCard> loadedCards = getDao().queryForFieldValues(searchByValuesMap);
			if (!Utilities.isNullOrEmpty(loadedCards)) {
				card.setLocalId(loadedCards.get(0).getLocalId());
			}

			getDao().createOrUpdate(card);
		}
	}

	@Override
	protected int getUpdateMask() {
		return EverythingMerger.CONTACT_MASK;
	}
}
