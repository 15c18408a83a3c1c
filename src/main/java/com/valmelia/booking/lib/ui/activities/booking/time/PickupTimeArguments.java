/*
 * Carries the pickup time screen's settings and converts them to and from a Bundle so they can
 * travel inside an Intent. Callers set values on a Builder, whose create passes them to the
 * private constructor. toBundle writes each field under its key, and the Bundle constructor reads
 * them back under the same keys. Nothing outside the constructors assigns the fields, so an
 * instance does not change after creation.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import android.os.Bundle;

import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;

public class PickupTimeArguments {

    /**
     * These keys are shared by toBundle and the Bundle constructor. Only the string values matter,
     * and changing one side alone breaks the round trip silently, because missing keys read back
     * as defaults.
     */
    private static final String EXTRA_SHOW_PLACE = "extra_show_place";
    private static final String EXTRA_BOOKING_DATE = "extra_booking_date";
    private static final String EXTRA_NOW_OPTION_ENABLED = "extra_now_option_enabled";
    private static final String EXTRA_ADDRESS = "extra_place";
    private static final String EXTRA_EXPECTED_TIME_ARRIVAL = "extra_expected_time_arrival";
    private static final String EXTRA_SWITCH_ON_LANDING = "extra_switch_on_landing";
    private static final String EXTRA_BOOKING_SERVICE_ID = "extra_booking_service_id";
    private static final String EXTRA_CHECK_CAPACITY_MANAGEMENT = "extra_check_capacity_management";
    private static final String EXTRA_DEPARTURE_AIRPORT = "departure_airport";
    private static final String EXTRA_FLIGHT_DELAY = "flight_delay";

    private boolean showPlace;
    private BookingDate bookingDate;
    private boolean nowOptionEnabled;
    private BookingStop address;
    private int expectedTimeArrival;
    private boolean isLandingSwitchedOn;
    private long bookingServiceId;
    private boolean checkCapacityManagement;
    private String departureAirport;
    private int flightDelay;

    /**
     * Only Builder.create calls this. Argument order must match create's call, because
     * neighbouring parameters share types, such as the four booleans, and a swap would still
     * compile.
     */
    private PickupTimeArguments(boolean showPlace, BookingDate bookingDate, boolean nowOptionEnabled, BookingStop address, int expectedTimeArrival, boolean isLandingSwitchedOn, long bookingServiceId, boolean checkCapacityManagement, String departureAirport, int flightDelay) {
        this.showPlace = showPlace;
        this.bookingDate = bookingDate;
        this.nowOptionEnabled = nowOptionEnabled;
        this.address = address;
        this.expectedTimeArrival = expectedTimeArrival;
        this.isLandingSwitchedOn = isLandingSwitchedOn;
        this.bookingServiceId = bookingServiceId;
        this.checkCapacityManagement = checkCapacityManagement;
        this.departureAirport = departureAirport;
        this.flightDelay = flightDelay;
    }

    /**
     * Reads each key with Bundle's typed getters. A missing key yields false, 0, 0L or null rather
     * than an error, so a bundle built without a flight delay gives getFlightDelay() == 0. A null
     * bundle throws NullPointerException at the first read.
     */
    public PickupTimeArguments(Bundle bundle) {
        showPlace = bundle.getBoolean(EXTRA_SHOW_PLACE);
        bookingDate = bundle.getParcelable(EXTRA_BOOKING_DATE);
        nowOptionEnabled = bundle.getBoolean(EXTRA_NOW_OPTION_ENABLED);
        address = bundle.getParcelable(EXTRA_ADDRESS);
        expectedTimeArrival = bundle.getInt(EXTRA_EXPECTED_TIME_ARRIVAL);
        isLandingSwitchedOn = bundle.getBoolean(EXTRA_SWITCH_ON_LANDING);
        bookingServiceId = bundle.getLong(EXTRA_BOOKING_SERVICE_ID);
        checkCapacityManagement = bundle.getBoolean(EXTRA_CHECK_CAPACITY_MANAGEMENT);
        departureAirport = bundle.getString(EXTRA_DEPARTURE_AIRPORT);
        flightDelay = bundle.getInt(EXTRA_FLIGHT_DELAY);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every field is written, including null references, so the bundle always holds all ten keys.
     * The write order differs from the read order, which is harmless because lookups are by key.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_SHOW_PLACE, showPlace);
        bundle.putParcelable(EXTRA_BOOKING_DATE, bookingDate);
        bundle.putParcelable(EXTRA_ADDRESS, address);
        bundle.putBoolean(EXTRA_NOW_OPTION_ENABLED, nowOptionEnabled);
        bundle.putInt(EXTRA_EXPECTED_TIME_ARRIVAL, expectedTimeArrival);
        bundle.putBoolean(EXTRA_SWITCH_ON_LANDING, isLandingSwitchedOn);
        bundle.putLong(EXTRA_BOOKING_SERVICE_ID, bookingServiceId);
        bundle.putBoolean(EXTRA_CHECK_CAPACITY_MANAGEMENT, checkCapacityManagement);
        bundle.putString(EXTRA_DEPARTURE_AIRPORT, departureAirport);
        bundle.putInt(EXTRA_FLIGHT_DELAY, flightDelay);
        return bundle;
    }

    public boolean isShowPlace() {
        return showPlace;
    }

    public String getDepartureAirport() {
        return departureAirport;
    }

    public int getFlightDelay() {
        return flightDelay;
    }

    public BookingDate getBookingDate() {
        return bookingDate;
    }

    public boolean isNowOptionEnabled() {
        return nowOptionEnabled;
    }

    public BookingStop getAddress() {
        return address;
    }

    public int getExpectedTimeArrival() {
        return expectedTimeArrival;
    }

    public boolean isLandingSwitchedOn() {
        return isLandingSwitchedOn;
    }

    public long getBookingServiceId() {
        return bookingServiceId;
    }

    public boolean checkCapacityManagement() {
        return checkCapacityManagement;
    }

    /**
     * Builder fields start at Java defaults, so any setter not called leaves false, 0 or null in
     * the result, the same values a bundle lacking that key would give.
     */
    public static final class Builder {
        private boolean showPlace;
        private BookingDate bookingDate;
        private boolean nowOptionEnabled;
        private BookingStop address;
        private int expectedTimeArrival;
        private boolean isLandingSwitchedOn;
        private long bookingServiceId;
        private boolean checkCapacityManagement;
        private String departureAirport;
        private int flightDelay;

        /**
         * Private, so instances come only from PickupTimeArguments.builder().
         */
        private Builder() {
        }

        public Builder setFlightDelay(int flightDelay) {
            this.flightDelay = flightDelay;
            return this;
        }

        public Builder setShowPlace(boolean showPlace) {
            this.showPlace = showPlace;
            return this;
        }

        public Builder setBookingDate(BookingDate bookingDate) {
            this.bookingDate = bookingDate;
            return this;
        }

        public Builder setNowOptionEnabled(boolean nowOptionEnabled) {
            this.nowOptionEnabled = nowOptionEnabled;
            return this;
        }

        public Builder setAddress(BookingStop address) {
            this.address = address;
            return this;
        }

        public Builder setExpectedTimeArrival(int expectedTimeArrival) {
            this.expectedTimeArrival = expectedTimeArrival;
            return this;
        }

        public Builder setLandingSwitchedOn(boolean landingSwitchedOn) {
            isLandingSwitchedOn = landingSwitchedOn;
            return this;
        }

        public Builder setBookingServiceId(long bookingServiceId) {
            this.bookingServiceId = bookingServiceId;
            return this;
        }

        public Builder checkCapacityManagement(boolean checkCapacityManagement) {
            this.checkCapacityManagement = checkCapacityManagement;
            return this;
        }

        public Builder setDepartureAirport(String departureAirport) {
            this.departureAirport = departureAirport;
            return this;
        }

        /**
         * Each call returns a new object built from the builder's current values. The builder can
         * be reused, and later setter calls do not change objects already created.
         */
        public PickupTimeArguments create() {
            return new PickupTimeArguments(showPlace, bookingDate, nowOptionEnabled, address,
                    expectedTimeArrival, isLandingSwitchedOn, bookingServiceId, checkCapacityManagement, departureAirport, flightDelay);
        }
    }
}
