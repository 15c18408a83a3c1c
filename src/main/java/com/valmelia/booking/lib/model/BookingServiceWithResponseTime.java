/*
 * Pairs a selected service with its response time range. Both references are final and set once in
 * the constructor, and either may be null because nothing checks them.
 */
package com.valmelia.booking.lib.model;

/**
 * A selected booking service together with the arrival time known for it.
 */
public class BookingServiceWithResponseTime {

    private final BookingService bookingService;
    private final ResponseTimeRange responseTimeRange;

    public BookingServiceWithResponseTime(BookingService bookingService, ResponseTimeRange responseTimeRange) {
        this.bookingService = bookingService;
        this.responseTimeRange = responseTimeRange;
    }

    public BookingService getBookingService() {
        return bookingService;
    }

    public ResponseTimeRange getResponseTimeRange() {
        return responseTimeRange;
    }
}
