package com.valmelia.booking.lib.model;

/**
 * Value of the "driverConnectStatus" booking setting: who the booker is put through to.
 */
public enum BookerConnectSettingType {
    OPERATOR,
    DRIVER,
    DRIVER_DC;

    /**
     * The setting's stored value, which valueOf reads back.
     */
    public String getName() {
        return name();
    }
}
