package com.valmelia.booking.lib.utils.cache;

/**
 * Object kept in StrongReferenceCache under its key.
 */
public interface Cacheable {

    String getKey();
}
