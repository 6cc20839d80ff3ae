package net.ralmero.hostname;

import java.security.cert.X509Certificate;

/**
 * Looks up the signer of a certificate, typically to walk a chain towards its root.
 */
public interface IssuerFinder {
    /**
     * Returns the certificate whose subject is the given certificate's issuer and whose key verifies its signature, or null.
     */
    X509Certificate findIssuer(X509Certificate certificate);
}
