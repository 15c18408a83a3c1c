/*
 * Verifies a server's TLS certificate against one certificate kept in a key store file in the
 * app's private files directory, and stores that certificate on first use. The trust manager built
 * in the constructor takes the first certificate of the presented chain. If the key store already
 * holds an entry under the fixed alias, the chain is accepted only when that saved certificate's
 * signature verifies with the presented certificate's public key. With no saved entry, it defers
 * to the platform-default check and, only once that passes, writes the presented certificate to
 * the file. Each check reloads the store from disk, so the file is the state shared between
 * connections.
 */
package com.valmelia.booking.lib.network.http.trustmanagers;

import android.content.Context;

import com.valmelia.booking.lib.log.ApplicationLog;
import com.valmelia.booking.lib.utils.StringUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CustomTrustManagerFactory implements MagentaTrustManagerFactory {

    private static final String KEYSTORE_FILENAME = "local_keystore";

    private static final String KEYSTORE_PASSWORD = "password";
    private static final String KEYSTORE_ALIAS = "alias";

    private TrustManager manager;

    private static final String TAG = StringUtilities.tag(CustomTrustManagerFactory.class);

    /**
     * The context is captured by the anonymous trust manager and used on every server check to
     * find the files directory that holds the key store file.
     */
    public CustomTrustManagerFactory(final Context context) {
        this.manager = new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {

            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Only chain element 0 is compared or saved; the other certificates are used only
                // for logging and for the platform-default check.
                X509Certificate cert = getCert(chain);
                if (cert != null) {
                    KeyStore localKeyStore;
                    try {
                        // The store is read from disk on each check rather than cached, so a
                        // certificate saved during an earlier connection is seen here.
                        localKeyStore = loadLocalKeyStore(context);
                        if (localKeyStore.containsAlias(KEYSTORE_ALIAS)) {
                            Certificate savedCert = localKeyStore.getCertificate(KEYSTORE_ALIAS);
                            ApplicationLog.i(TAG, "certificate loaded");

                            try {
                                // verify checks the saved certificate's signature with the
                                // presented certificate's public key and throws on a mismatch; any
                                // exception type is caught below.
                                savedCert.verify(cert.getPublicKey());
                                ApplicationLog.i(TAG, "certificate is ok");
                            } catch (Exception e) {
                                // The log text lists every certificate with its index, e.g. "trust
                                // manager error:" then "Certificate 0:" and its text, then
                                // "Certificate 1:" and so on.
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

                                // Rethrowing as CertificateException is what makes the handshake
                                // fail; the original exception survives only in the message text
                                // and in the log.
                                throw new CertificateException("wrong certificate " + e.getMessage());


                            }

                        } else {
                            // This branch also runs after the key store file was missing or
                            // unreadable, because loadLocalKeyStore then returns an empty store.
                            ApplicationLog.i(TAG, "no saved certificate");
                            // The first certificate is stored only once the platform trusts its chain.
                            ((X509TrustManager) new DefaultTrustManagerFactory().getManager()).checkServerTrusted(chain, authType);
                            //store certificate
                            saveToStore(localKeyStore, cert, context);
                        }
                    } catch (KeyStoreException e) {
                        // A KeyStoreException from loading or alias lookup refuses the connection
                        // instead of letting it through.
                        ApplicationLog.w(TAG, e);
                        throw new CertificateException(e);
                    }

                } else {
                    // getCert returns null for both a null and an empty chain, so both are
                    // rejected here.
                    ApplicationLog.w(TAG, "server certificate is null");
                    throw new CertificateException("server certificate is null");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

        };
    }

    /**
     * Adds the certificate under the fixed alias, then writes the whole store to the file with the
     * fixed password. Every failure is only logged, so the current check still succeeds, and the
     * next check finds no saved certificate and takes the first-use path again.
     */
    private void saveToStore(KeyStore keyStore, X509Certificate cert, Context context) {
        try {
            keyStore.setCertificateEntry(KEYSTORE_ALIAS, cert);

            File filesDir = context.getFilesDir();
            File keyStoreFile = new File(filesDir, KEYSTORE_FILENAME);

            FileOutputStream out = new FileOutputStream(keyStoreFile);
            try {
                keyStore.store(out, KEYSTORE_PASSWORD.toCharArray());
            } finally {
                // The finally block releases the file even when store throws; an exception from
                // close itself reaches the IOException handler below.
                out.close();
            }
            ApplicationLog.i(TAG, "certificate saved");
        } catch (KeyStoreException e) {
            ApplicationLog.w(TAG, e);
        } catch (FileNotFoundException e) {
            ApplicationLog.w(TAG, e);
        } catch (NoSuchAlgorithmException e) {
            ApplicationLog.w(TAG, e);
        } catch (CertificateException e) {
            ApplicationLog.w(TAG, e);
        } catch (IOException e) {
            ApplicationLog.w(TAG, e);
        }
    }

    private X509Certificate getCert(X509Certificate[] chain) {
        // A chain of three certificates yields the first one; a null or zero-length chain yields
        // null.
        return chain != null && chain.length > 0 ? chain[0] : null;
    }

    /**
     * Returns a store loaded from the file when the file exists, otherwise an empty store.
     */
    private KeyStore loadLocalKeyStore(Context context) throws KeyStoreException {
        KeyStore localKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());

        File filesDir = context.getFilesDir();
        File keyStoreFile = new File(filesDir, KEYSTORE_FILENAME);
        if (keyStoreFile.exists()) {
            loadKeyStoreFromFile(localKeyStore, keyStoreFile);

            ApplicationLog.i(TAG, "local key store loaded");
        } else {
            loadKeyStore(localKeyStore, null);
        }

        try {
            // size() throws KeyStoreException when the store was never loaded, which happens when
            // loadKeyStore swallowed an error such as a corrupt file. The store is then reloaded
            // empty, so the caller sees no saved alias instead of an exception.
            localKeyStore.size();
        } catch (KeyStoreException e) {
            ApplicationLog.w(TAG, e);
            loadKeyStore(localKeyStore, null);
        }

        return localKeyStore;
    }

    /**
     * Under the standard KeyStore API, a null stream creates an empty store. Errors are only
     * logged and leave the store unloaded, which loadLocalKeyStore detects afterwards.
     */
    private void loadKeyStore(KeyStore keyStore, InputStream in) {
        try {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        } catch (IOException e) {
            ApplicationLog.w(TAG, e);
        } catch (NoSuchAlgorithmException e) {
            ApplicationLog.w(TAG, e);
        } catch (CertificateException e) {
            ApplicationLog.w(TAG, e);
        }
    }

    /**
     * A FileNotFoundException is only logged. The stream is closed whether or not loading
     * succeeded.
     */
    private void loadKeyStoreFromFile(KeyStore keyStore, File file) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            loadKeyStore(keyStore, is);
        } catch (FileNotFoundException e) {
            ApplicationLog.w(TAG, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    ApplicationLog.w(TAG, e);
                }
            }
        }
    }

    @Override
    public TrustManager getManager() {
        return this.manager;
    }
}
