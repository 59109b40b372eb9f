/*
 * Builds Volley request queues without a cache. Their HTTPS connections use a socket factory that
 * checks servers with LenientTrustManager over the certificates packed in the raw certs zip, plus
 * the platform host name verifier. AuthManager and RequirementsManager each build their own queue
 * here. On API 19 and below the factory also enables TLSv1.1 and TLSv1.2 on each socket.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import fr.dralerix.welcomrcore.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds request queues whose HTTPS connections trust the certificates
 * bundled in the raw {@code certs} archive.
 */
public final class SslNetwork {

    /**
     * Creates and starts a request queue whose HTTPS connections use the
     * socket factory of {@link #socketFactory(Context)} and check the host name.
     *
     * @param context a context to get resources
     * @param looper  looper delivering the responses, the main looper if null
     * @return the started request queue
     * @see SslNetwork#socketFactory(Context)
     */
    public static RequestQueue requestQueue(Context context, Looper looper) {
        // createConnection builds a new socket factory for every HTTPS connection, reading the
        // certificate archive each time.
        HurlStack urlStack = new HurlStack() {
            @Override
            protected final HttpURLConnection createConnection(URL url) throws IOException {
                HttpURLConnection connection = null;
                // Plain http URLs are left as they are. Any other protocol is cast to
                // HttpsURLConnection, which throws ClassCastException for a non-HTTPS connection.
                if (url.getProtocol().equals("http")) {
                    connection = super.createConnection(url);
                } else {
                    connection = super.createConnection(url);
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                    httpsConnection.setSSLSocketFactory(SslNetwork.socketFactory(context));
                    httpsConnection.setHostnameVerifier(PlatformHostnameVerifier.INSTANCE);
                    connection = httpsConnection;
                }
                return connection;
            }
        };
        if (looper == null) looper = Looper.getMainLooper();
        // Four network dispatcher threads; responses are posted through a Handler on the chosen
        // looper.
        RequestQueue queue = new RequestQueue(
                new NoCache(),
                new BasicNetwork(urlStack), 4,
                new ExecutorDelivery(new Handler(looper))
        );
        // The queue processes no requests until it is started.
        queue.start();
        return queue;
    }

    /**
     * Loads the X.509 certificates of the raw {@code certs} zip archive into a
     * key store and builds a TLS socket factory that checks servers against them.
     *
     * @param context a context to get resources
     * @return the socket factory
     * @throws IOException if a certificate, the trust manager factory or the SSL context can't be created
     */
    static SSLSocketFactory socketFactory(Context context) throws IOException {
        TrustManagerFactory trustManagerFactory;
        try {
            KeyStore keyStore = KeyStore.getInstance("BKS");
            // Loading with a null stream initialises an empty key store.
            keyStore.load(null, null);
            InputStream inputStream = context.getApplicationContext()
                    .getResources().openRawResource(R.raw.certs);
            ZipInputStream zis = new ZipInputStream(inputStream);
            // Each zip entry is parsed as one certificate from the ZipInputStream, which reads to
            // the end of the current entry. The entry name becomes the alias, so a duplicate name
            // replaces the earlier certificate.
            for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
                InputStream cert = zis;
                try {
                    Certificate certificate = CertificateFactory.
                            getInstance("X.509", "BC").
                            generateCertificate(cert);
                    keyStore.setCertificateEntry(ze.getName(), (X509Certificate) certificate);
                } catch (CertificateException | NoSuchProviderException e) {
                    // A bad entry or a missing BC provider stops the whole load and names the
                    // failing entry.
                    throw new IOException("Can't load the certificate " + ze.getName(), e);
                }
            }
            trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException e) {
            throw new IOException("Can't create the trust manager factory", e);
        }
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Only the wrapper is installed, and it relies on the first trust manager from the
            // factory.
            sslContext.init(null, new TrustManager[]{new LenientTrustManager(trustManagers)}, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new IOException("Can't create the SSL context", e);
        }
        /*
         * Up to KitKat, the sockets get TLSv1.1 and TLSv1.2 enabled explicitly.
         */
        SSLSocketFactory factory = sslContext.getSocketFactory();
        // KITKAT is API 19, so the TLS wrapper applies to API 19 and earlier.
        factory = Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT ? new TlsSocketFactory(factory) : factory;
        return factory;
    }

    /**
     * Enables TLSv1.1 and TLSv1.2 on every socket created by the wrapped factory.
     */
    static final class TlsSocketFactory extends SSLSocketFactory {
        private SSLSocketFactory delegate;

        TlsSocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        private static Socket enableTlsProtocols(Socket socket) {
            // Non-SSL and null sockets are returned unchanged.
            if (socket != null && (socket instanceof SSLSocket)) {
                ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
            }
            return socket;
        }

        @Override
        public final String[] getDefaultCipherSuites() {
            return this.delegate.getDefaultCipherSuites();
        }

        @Override
        public final String[] getSupportedCipherSuites() {
            return this.delegate.getSupportedCipherSuites();
        }

        @Override
        public final Socket createSocket(Socket s, String host, int port, boolean autoClose)
                throws IOException {
            // Every createSocket variant goes through enableTlsProtocols, so no path skips the
            // protocol setting.
            return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public final Socket createSocket(String host, int port)
                throws IOException {
            return enableTlsProtocols(delegate.createSocket(host, port));
        }

        @Override
        public final Socket createSocket(String host, int port, InetAddress localHost, int localPort)
                throws IOException {
            return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public final Socket createSocket(InetAddress address, int port)
                throws IOException {
            return enableTlsProtocols(delegate.createSocket(address, port));
        }

        @Override
        public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
        }
    }
}
