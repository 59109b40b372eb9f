/*
 * Wraps the platform's default hostname check behind one shared object; the private constructor
 * leaves INSTANCE as the only way to get one.
 */
package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts a hostname only where the platform's default verifier does, that is where the server's
 * certificate names it.
 */
final class PlatformHostnameVerifier implements HostnameVerifier {

    private PlatformHostnameVerifier() {
    }

    @Override
    public final boolean verify(String hostname, SSLSession sslSession) {
        // The default is looked up on every call rather than kept, so a later
        // HttpsURLConnection.setDefaultHostnameVerifier changes what this returns.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }

    static final HostnameVerifier INSTANCE = new PlatformHostnameVerifier();
}
