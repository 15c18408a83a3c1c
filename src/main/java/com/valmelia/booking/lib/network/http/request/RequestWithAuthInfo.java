package com.valmelia.booking.lib.network.http.request;

import com.valmelia.booking.lib.model.AuthenticationInfo;

/**
 * Request that can carry credentials, which WsClient attaches before sending it.
 */
public interface RequestWithAuthInfo {

    void setAuthInfo(AuthenticationInfo authInfo);
}
