package com.valmelia.booking.lib.model;

/**
 * Stored entity with an address text and an alias.
 */
public interface Addressable extends IStorable {

    String getAddress();

    void setAddress(String address);

    String getAlias();

    void setAlias(String alias);

    Long getClientAddressId();

    void setClientAddressId(Long clientAddressId);
}
