package net.ralmero.hostname;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

public class DefaultHostnameVerifierTest {

    private static final DefaultHostnameVerifier verifier = DefaultHostnameVerifier.instance;

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        return generator.generateKeyPair();
    }

    private static X500Name name(String dn) {
        return X500Name.getInstance(new X500Principal(dn).getEncoded());
    }

    /** A certificate for subject, signed by issuerKeys under issuer's name; sans are DNS names, or IPs when prefixed "ip:". */
    private static X509Certificate cert(String subject, KeyPair subjectKeys, String issuer, KeyPair issuerKeys, String... sans) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name(issuer), BigInteger.valueOf(now),
                new Date(now - 60000), new Date(now + 3600000), name(subject), subjectKeys.getPublic());
        if (sans.length > 0) {
            GeneralName[] names = new GeneralName[sans.length];
            for (int i = 0; i < sans.length; i++) {
                names[i] = sans[i].startsWith("ip:") ? new GeneralName(GeneralName.iPAddress, sans[i].substring(3))
                        : new GeneralName(GeneralName.dNSName, sans[i]);
            }
            builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names));
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(issuerKeys.getPrivate())));
    }

    private static X509Certificate selfSigned(String subject, String... sans) throws Exception {
        KeyPair keys = keyPair();
        return cert(subject, keys, subject, keys, sans);
    }

    private static SSLSession session(X509Certificate certificate) {
        return (SSLSession) Proxy.newProxyInstance(SSLSession.class.getClassLoader(), new Class<?>[] {SSLSession.class},
                (proxy, method, args) -> method.getName().equals("getPeerCertificates") ? new Certificate[] {certificate} : null);
    }

    @Test
    public void verifyMatchesDnsNamesOfThePeerCertificate() throws Exception {
        X509Certificate certificate = selfSigned("CN=ignored.example.com", "www.example.com", "*.example.org");
        assertTrue(verifier.verify("www.example.com", session(certificate)));
        assertTrue(verifier.verify("WWW.Example.COM.", session(certificate)));
        assertFalse(verifier.verify("other.example.com", session(certificate)));
        // a DNS SAN exists, so the CN is not consulted
        assertFalse(verifier.verify("ignored.example.com", session(certificate)));
    }

    @Test
    public void wildcardCoversExactlyOneLabel() throws Exception {
        X509Certificate certificate = selfSigned("CN=x", "*.example.org", "a*.example.net", "*");
        assertTrue(verifier.matchesCertificate("shop.example.org", certificate));
        assertFalse(verifier.matchesCertificate("a.shop.example.org", certificate));
        assertFalse(verifier.matchesCertificate("example.org", certificate));
        assertFalse(verifier.matchesCertificate("ab.example.net", certificate));
        assertFalse(verifier.matchesCertificate("localhost", certificate));
    }

    @Test
    public void ipHostsMatchOnlyIpSubjectAltNames() throws Exception {
        X509Certificate withIp = selfSigned("CN=127.0.0.1", "ip:127.0.0.1", "127.0.0.2");
        assertTrue(verifier.matchesCertificate("127.0.0.1", withIp));
        assertFalse(verifier.matchesCertificate("127.0.0.2", withIp));
        assertFalse(verifier.matchesCertificate("127.0.0.1", selfSigned("CN=127.0.0.1")));
    }

    @Test
    public void commonNameIsTheFallbackWithoutDnsNames() throws Exception {
        assertTrue(verifier.matchesCertificate("cn.example.com", selfSigned("CN=cn.example.com, O=Acme")));
        // the most specific CN counts
        X509Certificate twoNames = selfSigned("CN=leaf.example.com, OU=Unit, CN=outer.example.com");
        assertTrue(verifier.matchesCertificate("leaf.example.com", twoNames));
        assertFalse(verifier.matchesCertificate("outer.example.com", twoNames));
        // escaped and quoted characters are read back as the plain value
        assertTrue(verifier.matchesCertificate("odd+name,x.example.com", selfSigned("CN=odd\\+name\\,x.example.com, O=\"Acme, Inc.\"")));
        assertFalse(verifier.matchesCertificate("cn.example.com", selfSigned("O=No Common Name")));
        // an IP SAN alone does not turn off the CN fallback
        assertTrue(verifier.matchesCertificate("cn.example.com", selfSigned("CN=cn.example.com", "ip:127.0.0.1")));
    }

    @Test
    public void findIssuerNeedsTheSubjectAndAVerifyingKey() throws Exception {
        KeyPair rootKeys = keyPair();
        X509Certificate root = cert("CN=Root", rootKeys, "CN=Root", rootKeys);
        X509Certificate impostor = selfSigned("CN=Root");
        X509Certificate leaf = cert("CN=leaf.example.com", keyPair(), "CN=Root", rootKeys);
        X509Certificate stranger = cert("CN=stranger", keyPair(), "CN=Other", keyPair());

        CertificateChainIndex index = new CertificateChainIndex(impostor, root);
        assertSame(root, index.findIssuer(leaf));
        assertSame(root, index.findIssuer(root));
        assertNull(index.findIssuer(stranger));
        assertNull(new CertificateChainIndex(impostor).findIssuer(leaf));
    }
}
