package com.valmelia.booking.lib.model;

/**
 * Meeting type at an airport pickup. code is the parcel value, where 0 also stands for null.
 */
public enum AirportMeetingType {
    EMPTY(0);

    private final int code;

    AirportMeetingType(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }
}
