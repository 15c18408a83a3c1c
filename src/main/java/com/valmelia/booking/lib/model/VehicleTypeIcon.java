package com.valmelia.booking.lib.model;

/**
 * Icon of a service, sent by name under "icon".
 */
public enum VehicleTypeIcon {
    BIKE,
    ECO,
    ESTATE,
    EXECUTIVE,
    MPV,
    PUSH_BIKE,
    SALOON,
    VAN
}
