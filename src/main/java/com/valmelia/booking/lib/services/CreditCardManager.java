/*
 * Reads and writes stored credit cards for the current account through BookingDataBaseHelper and
 * its CreditCardDao. saveCreditCard matches an incoming card against a stored one by number,
 * account and remote id, then copies the stored ids over, so createOrUpdate replaces that row
 * instead of inserting a copy. setDefaultCreditCard clears the default flag on every other card of
 * the account, then sets it on the given card, saving each one through saveCreditCard.
 */
package com.valmelia.booking.lib.services;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.CreditCardDao;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import rx.Observable;

@Singleton
public class CreditCardManager {

    private static final String TAG = StringUtilities.tag(CreditCardManager.class);

    @Inject
    private BookingDataBaseHelper dataBaseHelper;

    @Inject
    private CreditCardManager() {
    }

    public CreditCard getDefaultCreditCard() {
        return dataBaseHelper.getDefaultCreditCard();
    }

    public void setDefaultCreditCard(CreditCard creditCard) {
        try {
            for (CreditCard card : ((CreditCardDao) dataBaseHelper.getDao(CreditCard.class)).queryAllForCurrentAccount()) {
                // Relies on CreditCard.equals to recognise the chosen card among the stored ones.
                if (!card.equals(creditCard)) {
                    card.setUseAsDefault(false);
                    saveCreditCard(card);
                }
            }
            // The chosen card is flagged and saved only after the others have been cleared.
            creditCard.setUseAsDefault(true);
            saveCreditCard(creditCard);
        } catch (SQLException e) {
            ApplicationLog.w(TAG, e);
        }
    }

    public List<CreditCard> getCreditCards() {
        try {
            CreditCardDao dao = dataBaseHelper.getDao(CreditCard.class);
            return dao.queryBuilder().where().eq("card_default_account_card", false).and().eq("account_id", dao.getCurrentAccountId()).query();
        } catch (SQLException e) {
            ApplicationLog.w(TAG, e);
        }
        // A database error gives an empty immutable list rather than null.
        return Collections.emptyList();
    }

    public CreditCard getCreditCard(Long remoteId) {
        try {
            CreditCardDao dao = dataBaseHelper.getDao(CreditCard.class);
            return dao.queryByRemote(remoteId);
        } catch (SQLException e) {
            ApplicationLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Synchronized so that the look-up-then-write sequence for one card is not interleaved with
     * another save on this instance.
     */
    public synchronized void saveCreditCard(CreditCard creditCard) {
        if (creditCard != null) {
            try {
                CreditCardDao dao = dataBaseHelper.getDao(CreditCard.class);
                List<CreditCard> cards = dao.createSelectHelper()
                        .param("card_number", creditCard.getNumber())
                        .param("account_id", dao.getCurrentAccountId())
                        .param("remote_id", creditCard.getRemoteId())
                        .query();

                if (!Utilities.isNullOrEmpty(cards)) {
                    CreditCard oldCard = cards.get(0);
                    // Copying both ids makes createOrUpdate treat the card as the stored row.
                    creditCard.setRemoteId(oldCard.getRemoteId());
                    creditCard.setLocalId(oldCard.getLocalId());
                }

                // The account id is reset to the current account before every write.
                creditCard.setAccountId(dao.getCurrentAccountId());
                dao.createOrUpdate(creditCard);
            } catch (SQLException e) {
                ApplicationLog.e(TAG, "error", e);
            }
        }
    }

    public boolean isCardExists(final CreditCard creditCard) {
        return dataBaseHelper.isCardExists(creditCard);
    }

    public Observable<Integer> deleteCreditCard(final CreditCard creditCard) {
        return dataBaseHelper.deleteCreditCard(creditCard);
    }

    public CreditCard getDefaultAccountCreditCard() {
        return dataBaseHelper.getDefaultAccountCreditCard();
    }
}
