/*
 * Push notification kinds; fromString returns the constant whose name matches exactly, and null
 * for an unknown, differently cased or null string.
 */
package com.valmelia.booking.lib.services.push;

public enum NotificationType {
    CANCELLED,
    COA,
    ALLOCATED,
    ACCEPTED,
    ARRIVED,
    COMPLETED,
    FLIGHT_CHANGES,
    CHARGED,
    PRE_AUTHORIZED_DECLINED,
    DECLINED;

    public static NotificationType fromString(String notificationType) {
        for (NotificationType type : values()) {
            if (type.toString().equals(notificationType)) {
                return type;
            }
        }
        return null;
    }
}
