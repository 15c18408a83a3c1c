package com.valmelia.booking.lib.services.sync;

import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.store.preference.SerializableToPreferences;
import com.valmelia.booking.lib.utils.StringUtilities;
import com.valmelia.booking.lib.utils.Utilities;
import com.valmelia.booking.lib.utils.cache.Cacheable;

import java.util.Collection;
import java.util.Map;

/**
 * This class provides functions for storing and retrieving statistics about synchronisation
 * process, such as the newest synced booking revision and whether reference data was synced.
 */
public class SyncStatistic implements Cacheable, SerializableToPreferences {

	private static final String PREF_BOOKING_SYNC_REVISION = ".sync_stat_booking";
	private static final String PREF_REFERENCE_SYNC_DONE = ".sync_stat_reference";
	private static final String PREF_BUSINESS_ACTIVE = ".sync_business_active";

	public static final String KEY = StringUtilities.tag(SyncStatistic.class);
	private static final String TAG = StringUtilities.tag(SyncStatistic.class);

    /**
     * Revisions are kept per account type. businessActive chooses which slot the getters and
     * setters use.
     */
    private long revisionOfNewestBookingPrivate;
    private long revisionOfNewestBookingBusiness;
    private boolean referenceSyncDone;
    private boolean businessActive;
	
	// stays false until bookings are reported as synced; not persisted
	private transient boolean bookingsSyncedPrivate = false;

	// stays false until bookings are reported as synced; not persisted
	private transient boolean bookingsSyncedBusiness = false;

	/**
	 * Returns a revision of newest booking that was synced. If no bookings
	 * synced, this will be 0.
	 */
	public long getRevisionOfNewestBooking() {
        if(businessActive) {
            // Returns 0 until bookings are marked synced in this instance, because the flags are
            // transient. Otherwise the value is floored at 11: a stored 5 returns 11, and 40
            // returns 40.
            return bookingsSyncedBusiness ? Math.max(11L, revisionOfNewestBookingBusiness) : 0;
        } else {
            return bookingsSyncedPrivate ? Math.max(11L, revisionOfNewestBookingPrivate) : 0;
        }
	}

	/**
	 * Set a revision of last updated booking from server
	 */
	public void setRevisionOfNewestBooking(long timestamp) {
        if(businessActive) {
            this.revisionOfNewestBookingBusiness = timestamp;
        } else {
            this.revisionOfNewestBookingPrivate = timestamp;
        }
	}

	/**
	 * Resets the newest booking revision and the bookings synced flag
	 * of the active account type.
	 */
	public void disposeStatistic() {
		// Affects only the active account type; the other slot is left as it is.
		setRevisionOfNewestBooking(0);
		setBookingsSynced(false);
	}

	/**
	 * Set a flag signaling that bookings synced
	 */
	public void setBookingsSynced(boolean synced) {
        if(businessActive) {
            this.bookingsSyncedBusiness = synced;
        } else {
            this.bookingsSyncedPrivate = synced;
        }
	}

	public void setBusinessActive(boolean businessActive) {
		this.businessActive = businessActive;
	}

	public boolean isReferenceSyncDone() {
		return referenceSyncDone;
	}

	public void setReferenceSyncDone(boolean referenceSyncDone) {
		this.referenceSyncDone = referenceSyncDone;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public Collection<String> keys() {
		return Utilities.asList(PREF_BOOKING_SYNC_REVISION, PREF_REFERENCE_SYNC_DONE, PREF_BUSINESS_ACTIVE);
	}

	@Override
	public void write(Map<String, String> storage) {
		storage.put(PREF_BUSINESS_ACTIVE, String.valueOf(businessActive));
		// Only the active account's revision is written; the other slot is not persisted.
		storage.put(PREF_BOOKING_SYNC_REVISION, String.valueOf((businessActive) ? revisionOfNewestBookingBusiness : revisionOfNewestBookingPrivate));
		storage.put(PREF_REFERENCE_SYNC_DONE, String.valueOf(referenceSyncDone));
	}

	@Override
	public void read(Map<String, String> storage) {
		String timestamp = "";
		// Read first, so the revision goes into the slot of the account type it was written for. A
		// missing value parses as false.
		setBusinessActive(Boolean.parseBoolean(storage.get(PREF_BUSINESS_ACTIVE)));
		try {
			// A missing key yields null, and Long.parseLong(null) throws NumberFormatException, so
			// the revision becomes 0.
			timestamp = storage.get(PREF_BOOKING_SYNC_REVISION);
			setRevisionOfNewestBooking(Long.parseLong(timestamp));
		} catch (NumberFormatException e) {
			ApplicationLog.d(TAG, "Can't parse timestamp of newest booking: " + timestamp);
			setRevisionOfNewestBooking(0);
		}
		setReferenceSyncDone(Boolean.parseBoolean(storage.get(PREF_REFERENCE_SYNC_DONE)));
	}
}
