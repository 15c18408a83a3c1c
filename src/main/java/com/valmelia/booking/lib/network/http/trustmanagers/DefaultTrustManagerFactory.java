/*
 * Wraps the platform's default X.509 trust manager so that a rejected server chain is logged
 * certificate by certificate before the handshake fails. The constructor builds the wrapper once,
 * and getManager returns that same instance.
 */
package com.valmelia.booking.lib.network.http.trustmanagers;

import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DefaultTrustManagerFactory implements MagentaTrustManagerFactory {

    private TrustManager manager;

    private static final String TAG = StringUtilities.tag(DefaultTrustManagerFactory.class);

    public DefaultTrustManagerFactory() {
        try {
            // Initialising with a null KeyStore makes the factory use the platform's default
            // trusted certificate authorities; its first trust manager is cast to
            // X509TrustManager.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            final X509TrustManager defaultManager = (X509TrustManager) factory.getTrustManagers()[0];
            this.manager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType)
                        throws CertificateException {
                    // Any exception from the default check, not only CertificateException, is
                    // logged with every certificate in the chain. It is then rethrown as a
                    // CertificateException, so the connection is refused.
                    try {
                        defaultManager.checkServerTrusted(chain, authType);
                    } catch (Exception e) {
                        StringBuilder builder = new StringBuilder();
                        builder.append("trust manager error:");
                        for (int i = 0; i < chain.length; i++) {
                            X509Certificate certificate = chain[i];
                            builder.append("\nCertificate ")
                                    .append(i)
                                    .append(":\n")
                                    .append(certificate.toString());
                        }

                        ApplicationLog.e(TAG, builder.toString(), e);

                        throw new CertificateException("wrong certificate " + e.getMessage());
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // Reports the same accepted issuers as the platform-default manager.
                    return defaultManager.getAcceptedIssuers();
                }
            };
        } catch (Exception e) {
            // If any setup step throws, the failure is only logged and manager stays null, so
            // getManager then returns null.
            ApplicationLog.w(TAG, e);
        }
    }

    @Override
    public TrustManager getManager() {
        return this.manager;
    }
}
