/*
 * Saves server bookings, carrying over locally held fields and reconciling their stops.
 * processServerOnly optionally filters the list, corrects stop aliases from saved special
 * addresses, and updates a booking matched by remote id or else creates it. It also prunes stops
 * that vanished from an updated booking and posts recent addresses. init caches the booking and
 * stop DAOs used throughout.
 */
package com.valmelia.booking.lib.services.merge;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.store.database.BookingDao;
import com.valmelia.booking.lib.store.database.BookingDataBaseHelper;
import com.valmelia.booking.lib.store.database.MagentaBaseDao;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.comparator.BookingComparator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookingMerger extends AbstractMerger<Booking> {
	private BookingDao bookingDao;
	private MagentaBaseDao<BookingStop, Long> stopDao;
	private AddressCorrector corrector;
	private SpecialAddressProvider addressProvider;
	
	protected BookingMerger() {
		super(Booking.class);
	}
	
	@Override
	public void init(MergeProcessor processor, BookingDataBaseHelper dataBaseHelper) throws SQLException {
		super.init(processor, dataBaseHelper);
		stopDao = dataBaseHelper.getDao(BookingStop.class);
		bookingDao = dataBaseHelper.getDao(Booking.class);
	}
	
	@Override
	public void merge(Booking oldObject, Booking newObject) throws SQLException {
	}
	
	private void mergeStops(Booking booking) throws SQLException {
		List<Long> newStopIds = new ArrayList<>(booking.getStops().size());
		for (BookingStop stop : booking.getStops()) {
			newStopIds.add(stop.getLocalId());
		}
		
		// Deletes this booking's stored stops whose local id is not among the current stops. For
		// example, stored ids 1, 2 and 3 with current ids 1 and 3 delete stop 2.
		DeleteBuilder<BookingStop, Long> deleteBuilder = stopDao.deleteBuilder();
		deleteBuilder.where()
			.eq("booking_id", new SelectArg(booking.getLocalId()))
			.and()
			.notIn("_id", newStopIds);
		deleteBuilder.delete();
	}
	
	private AddressCorrector getCorrector() throws SQLException {
		if (corrector == null) {
			corrector = new AddressCorrector(new SpecialAddressProvider(dataBaseHelper));
		}
		return corrector;
	}
	
	private SpecialAddressProvider getAddressProvider() {
		if (addressProvider == null) {
			addressProvider = new SpecialAddressProvider(dataBaseHelper);
		}
		return addressProvider;
	}
	
	@Override
	public void processServerOnly(List<Booking> serverOnly) throws SQLException {
		processServerOnly(serverOnly, true);
	}
	
	public void processServerOnlyWithoutFilter(List<Booking> serverOnly) throws SQLException {
		processServerOnly(serverOnly, false);
	}
	
	private void processServerOnly(List<Booking> serverOnly, boolean filterResults) throws SQLException {
		if (serverOnly.isEmpty()) {
			return;
		}

		if (filterResults) {
			// processServerOnlyWithoutFilter passes false to keep the list as given.
			serverOnly = filter(serverOnly);
		}

		for (Booking booking : serverOnly) {
			List<BookingStop> stops = booking.getStops();
			// Aliases are fixed before saving, so stored stops carry the special-address names.
			getCorrector().correctAliases(stops);
			Booking localBooking = bookingDao.queryByRemote(booking.getRemoteId());
			if (localBooking != null) {
				// These fields exist only locally, so they are copied from the stored booking
				// instead of taking server values. The photo is kept only when the driver is the
				// same and a stored photo exists.
				booking.setShowedRatingScreen(localBooking.isShowedRatingScreen());
				booking.setEchoStatus(localBooking.getEchoStatus());
				booking.setReceiptId(localBooking.getReceiptId());
				if (booking.getDriver() != null && booking.getDriver().isSameDriver(localBooking.getDriver())
						&& localBooking.getPhoto() != null) {
					booking.setPhoto(localBooking.getPhoto());
				}
			}
			Long localId = bookingDao.localIdByRemote(booking.getRemoteId());
			if (localId != null) {
				booking.setLocalId(localId);
				// Only the update path prunes stops, and it does so after the booking row is
				// saved.
				bookingDao.update(booking);
				mergeStops(booking);
			} else {
				bookingDao.create(booking);
			}
			
			for (BookingStop stop : stops) {
				// Only stops that now have a stored row are posted as recent addresses.
				if (stopDao.localIdByRemote(stop.getRemoteId()) != null) {
					getAddressProvider().postRecentAddress(stop, stop.getRemoteId());
				}
			}
		}
		updateCode();
	}

	private List<Booking> filter(List<Booking> serverOnly) throws SQLException {
		// Combines stored current-account bookings with the server list through
		// symmetricSubtraction, then sorts with BookingComparator. The comparison is by remote id,
		// with null ids ordered before non-null ones.
		List<Booking> sorted = BookingComparator.sortBookings(Utilities.symmetricSubtraction(bookingDao.queryAllForCurrentAccount(), serverOnly,
				(first, second) -> {
					if (first.getRemoteId() == null) {
						return second.getRemoteId() == null ? 0 : -1;
					} else {
						return second.getRemoteId() == null ? 1 : first.getRemoteId().compareTo(second.getRemoteId());
					}
				}));

		// The count for the current account id is the threshold for trimming below.
		int historyItemCount = (int) bookingDao.countOf(bookingDao.getCurrentAccountId());
		
		if (historyItemCount > 0 && sorted.size() >= historyItemCount) {
			Iterator<Booking> iterator = sorted.iterator();
			int pos = 0;
			while (iterator.hasNext()) {
				pos++;
				Booking booking = iterator.next();
				// pos is 1-based. With a count of 3 and five sorted bookings, those at positions 3
				// to 5 without a remote id are dropped, and the first two are always kept.
				if (booking.getRemoteId() == null && pos >= historyItemCount) {
					iterator.remove();
				}
			}
		}
		
		return sorted;
	}

	@Override
	protected int getUpdateMask() {
		return EverythingMerger.BOOKING_MASK;
	}
}
