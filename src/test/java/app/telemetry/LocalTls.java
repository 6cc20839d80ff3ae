package app.telemetry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * TLS for the local stand-in servers: one self-signed certificate for all the stand-in host names,
 * served by the returned context and trusted by this JVM's HTTPS connections, both through
 * HttpsURLConnection's default factory and, for clients that make their own TLS context from the
 * JDK's default trust managers (OkHttp), through the javax.net.ssl.trustStore setting. One key
 * store file serves the whole JVM, so a client that keeps the trust it read first (the TLS
 * provider keeps its default trust) still trusts the servers of later tests. HostApplication
 * trusts it before the app starts.
 */
public final class LocalTls {

    private static final char[]   PASSWORD = "local".toCharArray();
    private static final String[] HOSTS    = {"sdk.example", "api.cognitive.microsofttranslator.com", "www.googleapis.com"};

    public static SSLContext trustedContext() throws Exception {
        String   setting = "localtls.keystore";
        String   path    = System.getProperty(setting);
        KeyStore store   = KeyStore.getInstance("PKCS12");
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                store.load(in, PASSWORD);
            }
        } else {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            KeyPair       pair  = generator.generateKeyPair();
            X500Name      name  = new X500Name("CN=" + HOSTS[0]);
            GeneralName[] names = new GeneralName[HOSTS.length];
            for (int i = 0; i < HOSTS.length; i++) {
                names[i] = new GeneralName(GeneralName.dNSName, HOSTS[i]);
            }
            long now = System.currentTimeMillis();
            Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 3600000L),
                                                new Date(now + 86400000L), name, pair.getPublic())
                    .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names))
                    .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
            store.load(null, null);
            store.setKeyEntry("local", pair.getPrivate(), PASSWORD, new Certificate[] {certificate});
            File file = File.createTempFile("localtls", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, PASSWORD);
            }
            path = file.getPath();
            System.setProperty(setting, path);
        }
        System.setProperty("javax.net.ssl.trustStore", path);
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);

        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return tls;
    }
}
