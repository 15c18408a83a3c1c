package com.valmelia.booking.lib.model;

/**
 * Flight status. Stop JSON and parcels carry the id, where 0 stands for null; flight validation
 * carries the name.
 */
public enum FlightStatus {
    ON_TIME(1),
    DELAYED(2),
    EARLY(3);

    private final int id;

    FlightStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
