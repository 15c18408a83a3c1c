/*
 * Merges a whole Everything snapshot from the server into the local one by passing each of its
 * lists, paired with the matching local list, to the MergeProcessor. Each call returns a code, and
 * each code is ORed into updateCode. The lists are merged in a fixed order: reference types,
 * addresses, account addresses, meeting places, services, bookings, contact, settings, rating
 * question types and extras. The mask constants are distinct bits that the individual mergers
 * return from getUpdateMask.
 */
package com.valmelia.booking.lib.services.merge;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.BookingProperty;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.Contact;
import com.valmelia.booking.lib.model.Everything;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.model.ReferenceType;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.utils.Utilities;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class EverythingMerger extends AbstractMerger<Everything> {

	/**
	 * Each mask is a single distinct bit (1, 2, 4, 8, 16, 32), so several can be ORed into one
	 * code and still be tested apart; for example, ADDRESS_MASK | REFERENCE_MASK is 0x09.
	 */
	public static final int ADDRESS_MASK = 0x01;
	public static final int SERVICE_MASK = 0x02;
	public static final int BOOKING_MASK = 0x04;
	public static final int REFERENCE_MASK = 0x08;
	public static final int CONTACT_MASK = 0x10;
	public static final int EXTRAS_MASK = 0x20;

	protected EverythingMerger()
	{
		super(Everything.class);
	}

	@Override
	public void merge(Everything current, Everything newEverything) throws SQLException {

		// ORing keeps any bit that an earlier step set, so the final code covers every list that
		// reported a change.
		updateCode  |= processor.merge(ReferenceType.class, current.getReferenceTypes(), newEverything.getReferenceTypes());
		updateCode  |= processor.merge(SpecialAddress.class, current.getAddresses(), newEverything.getAddresses());
		updateCode  |= processor.merge(SpecialAddress.class, current.getAccountAddresses(), newEverything.getAccountAddresses());
		// A MeetingPlaceMerger instance is passed here instead of a class. Its processServerOnly
		// matches rows by remote id and place id, then deletes this account's meeting places that
		// it did not write.
		updateCode  |= processor.merge(new MeetingPlaceMerger(), current.getSpecialAddresses(), newEverything.getSpecialAddresses());
		updateCode  |= processor.merge(BookingService.class, current.getServices(), newEverything.getServicesForMerge());
		updateCode  |= processor.merge(Booking.class, current.getBookings(), newEverything.getBookings());
		// The contact is merged against an empty local list, so it can never form a pair and
		// reaches the contact merger only through the server-only path.
		updateCode  |= processor.merge(Contact.class, Collections.<Contact>emptyList(), Utilities.asList(newEverything.getContact()));
		updateCode  |= processor.merge(BookingProperty.class, current.getSettings(), newEverything.getSettings());

		updateCode  |= processor.merge(RatingQuestionType.class, current.getRatingQuestionTypes(), newEverything.getRatingQuestionTypes());

		updateCode  |= processor.merge(BookingExtra.class, current.getExtras(), newEverything.getExtras());

	}


	@Override
	protected int getUpdateMask() {
		// The snapshot contributes no bit of its own; only the nested merges above set bits in the
		// code.
		return 0;
	}

	@Override
	public void processServerOnly(List<Everything> serverOnly) {

	}
}
