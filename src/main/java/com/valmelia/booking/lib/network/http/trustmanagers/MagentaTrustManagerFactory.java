package com.valmelia.booking.lib.network.http.trustmanagers;

import javax.net.ssl.TrustManager;

/**
 * Supplies the trust manager that checks the server's certificates.
 */
public interface MagentaTrustManagerFactory {

    TrustManager getManager();
}
