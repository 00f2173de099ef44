/*
 * Checks certificate chains by handing them to the platform's default X509 trust manager;
 * TlsSocketFactory installs this class as the only trust manager of its TLS context. When the
 * platform offers none, every check fails with CertificateException and no issuers are accepted.
 */
package net.ixvatro.sqmk.android.lib.utils.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class PlatformTrustManager implements X509TrustManager {

    final TlsSocketFactory outer;

    // the system's default trust manager, used to validate certificate chains
    private final X509TrustManager platform;


    PlatformTrustManager(TlsSocketFactory outer) throws NoSuchAlgorithmException, KeyStoreException {

        super();
        this.outer = outer;

        // Initialising with a null KeyStore makes the factory use the system's default trusted
        // certificates. The first X509TrustManager it returns is kept, and platform stays null if
        // there is none.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        this.platform = found;
    }


    @SuppressWarnings("unused")
	@Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        // Rejecting outright when no platform manager exists means a missing one never lets a
        // chain through.
        if (platform == null) {
            throw new CertificateException("No default trust manager available");
        }
        platform.checkClientTrusted(chain, authType);
    }


    @SuppressWarnings("unused")
	@Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        if (platform == null) {
            throw new CertificateException("No default trust manager available");
        }
        platform.checkServerTrusted(chain, authType);
    }


    @Override
    public X509Certificate[] getAcceptedIssuers() {

        // Returns an empty array, not null, when no platform manager was found.
        return platform != null ? platform.getAcceptedIssuers() : new X509Certificate[0];
    }
}
