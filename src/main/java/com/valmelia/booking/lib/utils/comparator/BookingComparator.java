/*
 * Splits bookings into active and other groups and sorts each by booking date. The result is
 * either a pair of lists or one list with the active group first. Both groups share one comparator
 * whose sign is flipped for the active group.
 */
package com.valmelia.booking.lib.utils.comparator;

import android.util.Pair;

import com.valmelia.booking.lib.model.Booking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BookingComparator implements Comparator<Booking> {

    private static final int DIRECT_ORDER = 1;
    private static final int REVERSE_ORDER = -1;

    private final int order;

    private BookingComparator(int order) {
        this.order = order;
    }

    public static Pair<List<Booking>, List<Booking>> sortAndGroupBookings(List<Booking> bookings) {
        final List<Booking> activeBookings = new ArrayList<Booking>();
        final List<Booking> otherBookings = new ArrayList<Booking>();
        for (Booking booking : bookings) {
            if (booking.isActive()) {
                activeBookings.add(booking);
            } else {
                otherBookings.add(booking);
            }
        }

        // Reversed order gives earliest date to latest, with undated bookings last.
        Collections.sort(activeBookings, new BookingComparator(REVERSE_ORDER));
        // Direct order puts undated bookings first, then latest date to earliest.
        Collections.sort(otherBookings, new BookingComparator(DIRECT_ORDER));

        return new Pair<List<Booking>, List<Booking>>(activeBookings, otherBookings);
    }

    public static List<Booking> sortBookings(List<Booking> bookings) {
        final Pair<List<Booking>, List<Booking>> groupedBookings = sortAndGroupBookings(bookings);
        final List<Booking> sortedBookings = new ArrayList<Booking>();
        // Active bookings come first, then the rest, each group keeping its own sort.
        sortedBookings.addAll(groupedBookings.first);
        sortedBookings.addAll(groupedBookings.second);
        return sortedBookings;
    }

    @Override
    public int compare(Booking lhs, Booking rhs) {
        // Multiplying by -1 flips each result, e.g. 1 becomes -1, reversing the whole order.
        return order * innerCompare(lhs, rhs);
    }

    // Bookings without a date come first; otherwise later dates come first.
    private int innerCompare(Booking lhs, Booking rhs) {
        // Every booking must have a non-null booking-date holder; only the inner date may be null.
        final Date lhsDate = lhs.getBookingDate().getDate();
        final Date rhsDate = rhs.getBookingDate().getDate();
        if (lhsDate == null && rhsDate == null) return 0;
        if (lhsDate == null) return REVERSE_ORDER;
        if (rhsDate == null) return DIRECT_ORDER;
        return rhsDate.compareTo(lhsDate);
    }

}
