/*
 * Checks HTTPS hostnames by passing each one to the platform's default HostnameVerifier, so it
 * accepts exactly the hosts that verifier accepts.
 */
package com.rendavan.iannotate.cloud;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnames implements HostnameVerifier {

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
