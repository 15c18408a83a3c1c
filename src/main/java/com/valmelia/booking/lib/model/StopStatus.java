package com.valmelia.booking.lib.model;

/**
 * Progress of a stop: passenger on board (POB) or passenger dropped (POD).
 */
public enum StopStatus {
    POB,
    POD
}
