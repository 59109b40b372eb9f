/*
 * SslNetwork installs this class as the only trust manager of its SSL context. It hands empty or
 * null chains and the accepted-issuer list to the first manager produced by the trust manager
 * factory over the bundled certificates.
 */
package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Wraps the first trust manager of the given array. A server chain is
 * trusted when one of its currently valid certificates has the same subject
 * and public key as one of the accepted issuers and signs the certificates
 * before it; empty chains are handed to the wrapped trust manager.
 */
final class LenientTrustManager implements X509TrustManager {

    final X509TrustManager delegate;
    final TrustManager[] managers;

    LenientTrustManager(TrustManager[] managers) {
        this.managers = managers;
        // managers[0] must be an X509TrustManager or the cast throws ClassCastException; an empty
        // array throws ArrayIndexOutOfBoundsException.
        this.delegate = (X509TrustManager) managers[0];
    }

    /**
     * Only checks the validity dates of the first certificate; empty chains
     * are handed to the wrapped trust manager.
     */
    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain != null && chain.length > 0)
            chain[0].checkValidity();
        else
            delegate.checkClientTrusted(chain, authType);
    }

    /**
     * Looks for a currently valid certificate of the chain matching an
     * accepted issuer by subject and public key, each certificate up to it
     * being signed by the next one.
     *
     * @throws CertificateException if no certificate matches
     */
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) {
            delegate.checkServerTrusted(chain, authType);
            return;
        }
        boolean trusted = false;
        // Walks from the leaf upward. Example with chain leaf, intermediate, root: at i=1 the leaf
        // must verify with the intermediate's key, and at i=2 the intermediate with the root's
        // key. A certificate outside its validity dates is skipped, but the walk goes on. The
        // first valid certificate whose subject and key equal an accepted issuer ends the walk as
        // trusted.
        for (int i = 0; i < chain.length; i++) {
            X509Certificate cert = chain[i];
            try {
                if (i > 0)
                    chain[i - 1].verify(cert.getPublicKey());
            } catch (Exception e) {
                // A failed signature link ends the walk with trusted still false, so the exception
                // below is thrown.
                break;
            }
            try {
                cert.checkValidity();
            } catch (Exception e) {
                continue;
            }
            for (X509Certificate acceptedIssuer : this.getAcceptedIssuers()) {
                if (cert.getSubjectX500Principal().equals(acceptedIssuer.getSubjectX500Principal()) &&
                        cert.getPublicKey().equals(acceptedIssuer.getPublicKey())) {
                    trusted = true;
                    break;
                }
            }
            if (trusted)
                break;
        }
        if (!trusted)
            throw new CertificateException("Wrong certificate");
    }

    /**
     * Accepted issuers of the wrapped trust manager.
     */
    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
