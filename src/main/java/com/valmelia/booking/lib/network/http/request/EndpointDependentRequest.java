package com.valmelia.booking.lib.network.http.request;

import com.valmelia.booking.lib.model.EndpointDependentEntity;

/**
 * Base of request bodies that tell the server which client sends them.
 */
public abstract class EndpointDependentRequest implements EndpointDependentEntity {
}
