package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accept every hostname.
 */
final class AcceptAllHostnameVerifier implements HostnameVerifier {

    private AcceptAllHostnameVerifier() {
    }

    @Override
    public final boolean verify(String s, SSLSession sslSession) {
        return true;
    }

    static final HostnameVerifier INSTANCE = new AcceptAllHostnameVerifier();
}
