/*
 * Checks a site whose TLS check failed against a certificate bundled in assets, whose path comes
 * from AppConfig.certPath. verify loads the X.509 certificate into an empty key store and builds a
 * TLS context that trusts only that certificate. A new thread then opens a connection to the URL
 * with that context. A successful handshake lets the web view proceed, and any failure cancels the
 * load.
 */
package util;

import android.content.Context;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import common.AppConfig;

public class SslCertHelper {

    public static String getCertPath() {
        return AppConfig.certPath;
    }

    /**
     * Errors reading or parsing the asset, such as a missing file, are thrown to the caller before
     * any thread starts, and in that case the handler is not answered here.
     */
    public void verify(final SslErrorHandler handler, final String url, Context context, String cerPath) throws Exception {
        Certificate certificate;
        try (InputStream in = context.getAssets().open(cerPath)) {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store to hold the single certificate entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("site", certificate);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        // The network check runs off the main thread, and the handler is answered from this worker
        // thread.
        new Thread(() -> {
            try {
                HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
                // connect performs the handshake, so getting past it means the server's chain
                // validated against the bundled certificate.
                connection.connect();
                connection.disconnect();
                handler.proceed();
            } catch (Exception e) {
                handler.cancel();
            }
        }).start();
    }
}
