/*
 * Applies the first server contact to the signed-in user and its related records. For a
 * non-anonymous profile it copies name, phone and email into the user details. It then merges
 * credit cards and the loyalty card through the processor, saves the default account card directly
 * with a CreditCardMerger, and stores gratuity settings.
 */
package com.valmelia.booking.lib.services.merge;

import com.valmelia.booking.lib.Configuration;
import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.model.Contact;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.GratuitiesSettings;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.Injector;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class ContactMerger extends AbstractMerger<Contact> {
	private static final String TAG = StringUtilities.tag(ContactMerger.class);
	
	protected ContactMerger() {
		super(Contact.class);
	}

	@Override
	public void merge(Contact oldObject, Contact newObject) throws SQLException {
	}
	
	@Override
	public void processDbOnly(List<Contact> dbOnly) throws SQLException {
	}
	
	@Override
	public void processServerOnly(List<Contact> serverOnly) throws SQLException {
		if (serverOnly.isEmpty()) {
			return;
		}
		
		// Only the first contact is used.
		Contact contact = serverOnly.get(0);
		if (contact != null) {
			LoginManager loginManager = Injector.getInstance().inject(LoginManager.class);
			UserDetails details = loginManager.getCurrentUser();
			if (details.getProfile() != Profile.ANONYMOUS) {
				boolean requireUpdate = false;
				String name = contact.getFullName();
				// A field is overwritten only when the server value is non-empty and differs, so
				// blank server data never erases local details.
				if (!StringUtilities.isNullOrEmpty(name) && !name.equals(details.getName())) {
					details.setName(name);
					requireUpdate = true;
				}
				
				String phone = contact.getAnyValidPhone();
				if (!StringUtilities.isNullOrEmpty(phone) && !phone.equals(details.getPhone())) {
					details.setPhone(phone);
					requireUpdate = true;
				}
				
				String email = contact.getEmail();
				if (!StringUtilities.isNullOrEmpty(email) && !email.equals(details.getEmail())) {
					details.setEmail(email);
					requireUpdate = true;
				}
				
				// Profile changes are applied once, and only if some field changed.
				if (requireUpdate) {
					loginManager.applyProfileChanges();
				}
			}
			
			try {
				List<CreditCard> cards;
				// With multiple-card support the contact's whole list is used. Otherwise its
				// single card is used, or an empty list when it has none.
				if (Configuration.getInstance().getBoolean("property_support_multiple_credit_card", false)) {
					cards = contact.getCreditCards();
				} else if (contact.getCreditCard() != null) {
					cards = Utilities.asList(new CreditCard[]{contact.getCreditCard()});
				} else {
					cards = Collections.emptyList();
				}
				
				MagentaBaseDao<CreditCard, Long> cardDao = dataBaseHelper.getDao(CreditCard.class);
				// Cards are merged against the current account's stored cards.
				processor.merge(CreditCard.class, cardDao.queryAllForCurrentAccount(), cards);
				
				// The loyalty card is merged only when present, as a one-item list.
				LoyaltyCard loyaltyCard = contact.getLoyaltyCard();
				if (loyaltyCard != null) {
					MagentaBaseDao<LoyaltyCard, Long> dao = dataBaseHelper.getDao(LoyaltyCard.class);
					processor.merge(LoyaltyCard.class, dao.queryAllForCurrentAccount(), Utilities.asList(new LoyaltyCard[]{loyaltyCard}));
				}

				CreditCard defaultAccountCreditCard = contact.getDefaultAccountCreditCard();
				if (defaultAccountCreditCard != null) {
					// This merger is built with just the helper. If no stored card has this remote
					// id, the old card is null, equals returns false, and the card is saved.
					CreditCardMerger creditCardMerger = new CreditCardMerger(dataBaseHelper);
					creditCardMerger.merge(cardDao.queryByRemote(defaultAccountCreditCard.getRemoteId()), defaultAccountCreditCard);

				}


			} catch (SQLException e) {
				ApplicationLog.e(TAG, "error", e);
				// Logged and rethrown, so gratuities and updateCode are skipped on failure.
				throw e;
			}
			
			GratuitiesSettings settings = contact.getGratuitiesSettings();
			if (settings != null) {
				Injector.getInstance().inject(BookingPropertiesProvider.class).setGratuitiesSettings(settings);
			}
		}
		
		// Runs even when the first contact is null.
		updateCode();
	}
	
	@Override
	protected int getUpdateMask() {
		return EverythingMerger.CONTACT_MASK;
	}
}
