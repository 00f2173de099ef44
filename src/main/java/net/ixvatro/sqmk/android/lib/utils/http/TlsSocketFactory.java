package net.ixvatro.sqmk.android.lib.utils.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Socket factory whose sockets come from its own TLS context.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Built once per factory; both createSocket overloads take their sockets from this context,
     * not from the superclass.
     */
    private SSLContext sslContext;

    public TlsSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {

        super(truststore);

        final TrustManager tm;
        // Chains are judged by the platform's default trust store through PlatformTrustManager,
        // not by the key store handed to the constructor.
        tm = new PlatformTrustManager(this);

        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[] { tm }, null);
    }


    @SuppressWarnings("unused")
	@Override
    public Socket createSocket() throws IOException {

        return sslContext.getSocketFactory().createSocket();
    }


    @SuppressWarnings("unused")
	@Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {

        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the one beneath. The host name is checked as the superclass does.
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
