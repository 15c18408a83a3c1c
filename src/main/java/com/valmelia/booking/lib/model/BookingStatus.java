/*
 * Lists the stages of a booking, each paired with the text used for it in JSON. Static predicates
 * sort a status into groups that decide whether it is active, trackable, rateable or cancelled,
 * and whether parts of the display are shown. beforeArrived depends on the order in which the
 * constants are declared, so reordering them changes its result.
 */
package com.valmelia.booking.lib.model;

public enum BookingStatus {

    BOOKED("booked"),
    ALLOCATED("allocated"),
    ON_ROUTE("on route"),
    ARRIVED("arrived"),
    IN_PROGRESS("in progress"),
    COMPLETED("completed"),
    CANCELLED("cancelled"),
    COA("cancelled on arrival");

    private String jsonName;

    BookingStatus(String jsonName) {
        this.jsonName = jsonName;
    }

    /**
     * A null status is none of the three end states, so it counts as active.
     */
    public static boolean isActive(BookingStatus status) {
        return status != CANCELLED && status != COA && status != COMPLETED;
    }

    public static boolean isRateable(BookingStatus status) {
        return status == COA || status == COMPLETED;
    }

    /**
     * Each check calls equals on the constant, so a null status gives false rather than throwing.
     */
    public static boolean isTrackable(BookingStatus status) {
        return ALLOCATED.equals(status) ||
                ON_ROUTE.equals(status) ||
                IN_PROGRESS.equals(status) ||
                ARRIVED.equals(status);
    }

    public static boolean isCancelled(BookingStatus status) {
        return CANCELLED.equals(status) || COA.equals(status);
    }

    public static boolean isDriverShown(BookingStatus status) {
        // Every status except BOOKED, null included, shows the driver.
        return !BOOKED.equals(status);
    }

    public static boolean isShareTrackingShown(BookingStatus status) {
        return isInActiveStage(status);
    }

    public static boolean callDriver(BookingStatus status) {
        return isInActiveStage(status);
    }

    public static boolean isInActiveStage(BookingStatus status) {
        return status == ON_ROUTE || status == ARRIVED || status == IN_PROGRESS;
    }

    public static boolean isPickupTimeShown(BookingStatus status) {
        // Pickup time is hidden only while the vehicle is on route or has arrived.
        return status != ON_ROUTE && status != ARRIVED;
    }

    public static boolean beforeArrived(BookingStatus status) {
        // Only BOOKED, ALLOCATED and ON_ROUTE come before ARRIVED in declaration order, and a null
        // status throws NullPointerException.
        return status.compareTo(ARRIVED) < 0;
    }

    public String getJsonName() {
        return jsonName;
    }
}
