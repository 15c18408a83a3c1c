package com.valmelia.booking.lib.ui.activities.booking.checkbookingavailability;

import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.utils.Coordinates;

/**
 * Result of one availability check: where it was made, for which service, and whether the zone is
 * blocked.
 */
public class ZoneInfo {
    private final Coordinates coordinates;
    private final BookingService bookingService;
    private final boolean zoneBlocked;

    public ZoneInfo(Coordinates coordinates, BookingService bookingService, boolean zoneBlocked) {
        this.coordinates = coordinates;
        this.bookingService = bookingService;
        this.zoneBlocked = zoneBlocked;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public BookingService getBookingService() {
        return bookingService;
    }

    public boolean isZoneBlocked() {
        return zoneBlocked;
    }
}
