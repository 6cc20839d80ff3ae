package net.ralmero.hostname;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * Indexes a set of x509certificates by their subject's DN.
 */
public final class CertificateChainIndex implements IssuerFinder {

    // Certificates indexed by their subject DN
    private final Map<X500Principal, List<X509Certificate>> certsBySubject = new LinkedHashMap<>();


    /**
     * Creates an index out of the provided array of {@link java.security.cert.X509Certificate}.
     *
     * @param certificates certificates to be indexed
     */
    public CertificateChainIndex(X509Certificate... certificates) {
        // Several certificates may share a subject DN. They are kept per subject in insertion
        // order.
        for (X509Certificate certificate : certificates) {
            X500Principal subject             = certificate.getSubjectX500Principal();
            List<X509Certificate> sameSubject = certsBySubject.get(subject);

            if (sameSubject == null) {
                certsBySubject.put(
                    subject,
                    (sameSubject = new ArrayList<>(1))
                );
            }

            sameSubject.add(certificate);
        }
    }

    @Override
    public X509Certificate findIssuer(X509Certificate certificate) {
        // Candidates share the certificate's issuer DN; the first whose key verifies the signature is returned.
        X500Principal issuer             = certificate.getIssuerX500Principal();
        List<X509Certificate> candidates = certsBySubject.get(issuer);
        if (candidates != null) {
            for (X509Certificate candidate : candidates) {
                PublicKey key = candidate.getPublicKey();
                try {
                    // verify throws when the key did not sign this certificate. Any failure just
                    // moves on to the next candidate.
                    certificate.verify(key);
                    return candidate;
                } catch (Exception ignored) {
                }
            }
        }
        // Null means no indexed certificate has a matching subject and a verifying key.
        return null;
    }

}
