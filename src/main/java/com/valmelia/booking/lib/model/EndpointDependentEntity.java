package com.valmelia.booking.lib.model;

/**
 * Marker for entities whose JSON carries the client's source ("source":"ANDROID"), added by
 * utils.json.TypeAdapterFactory on write.
 */
public interface EndpointDependentEntity {
}
