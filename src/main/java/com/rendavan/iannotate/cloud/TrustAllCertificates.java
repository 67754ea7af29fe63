/*
 * X509TrustManager whose client checks, server checks and accepted issuer list all come from the
 * platform's default trust manager, fetched again on every call. It accepts exactly the
 * certificate chains that the default manager accepts.
 */
package com.rendavan.iannotate.cloud;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllCertificates implements X509TrustManager {
    final BoxWebService owner;

    TrustAllCertificates(BoxWebService owner) {
        this.owner = owner;
    }

    // Checks are delegated to the platform's default trust store
    private static X509TrustManager platformTrustManager() throws CertificateException {
        // Calling init with a null KeyStore loads the system's default trust anchors. The first
        // X509TrustManager the factory offers is used, and a factory that offers none ends in a
        // CertificateException.
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException ex) {
            // Algorithm and key store errors are rethrown as CertificateException, so callers of
            // the check methods see the exception type the interface declares.
            throw new CertificateException(ex);
        }
        throw new CertificateException("No default X509TrustManager available");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        platformTrustManager().checkClientTrusted(certs, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
        platformTrustManager().checkServerTrusted(certs, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // getAcceptedIssuers cannot throw a checked exception, so a failure to get the platform
        // manager yields an empty issuer list.
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException ex) {
            return new X509Certificate[0];
        }
    }
}
