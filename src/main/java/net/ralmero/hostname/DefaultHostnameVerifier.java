package net.ralmero.hostname;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

/** TLS server hostname verifier. */
public final class DefaultHostnameVerifier implements HostnameVerifier {

    public static final DefaultHostnameVerifier instance = new DefaultHostnameVerifier();
    /**
     * Any string with a colon followed only by hex digits, colons and dots, or made only of digits
     * and dots, counts as an IP address. So "1.2.3" and "..." take the IP path too.
     */
    private static final Pattern                ipAddressPattern = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    /** Use the static instance instead. */
    private DefaultHostnameVerifier() {
    }

    /**
     * Returns all the subject alternative names of type 7 (IP address) followed by those of type 2 (DNS).
     */
    public static List<String> getAllSubjectAltNames(X509Certificate certificate) {
        // 7 and 2 are the iPAddress and dNSName tags that
        // X509Certificate.getSubjectAlternativeNames uses. IP entries come first in the result.
        List<String> ipAltNames  = DefaultHostnameVerifier.getSubjectAltNamesOfType(certificate, 7);
        List<String> dnsAltNames = DefaultHostnameVerifier.getSubjectAltNamesOfType(certificate, 2);
        List<String> out         = new ArrayList<>(ipAltNames.size() + dnsAltNames.size());
        out.addAll(ipAltNames);
        out.addAll(dnsAltNames);
        return out;
    }

    /**
     * Returns a list containing all the {@link java.security.cert.X509Certificate} subjectAlt items of the given type.
     */
    private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
        List<String> result = new ArrayList<>();

        try {
            Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
            if (subjectAltNames == null) {
                return Collections.emptyList();
            }
            for (List<?> subjectAltName : subjectAltNames) {
                // Each entry is [type, value]. Entries with fewer than two elements can't be read
                // and are skipped.
                if ((subjectAltName == null) || (subjectAltName.size() < 2)) {
                    continue;
                }

                Integer altNameType = (Integer) subjectAltName.get(0);
                if ((altNameType == null) || (altNameType != type)) {
                    continue;
                }

                // For types 2 and 7 the value at index 1 is a String.
                String altName = (String) subjectAltName.get(1);
                if (altName != null) {
                    result.add(altName);
                }
            }

            return result;
        } catch (CertificateParsingException ignored) { }
        return Collections.emptyList();
    }

    static boolean isIpAddress(String host) {
        return ipAddressPattern.matcher(host).matches();
    }

    /**
     * Returns {@code true} if {@code host} matches {@code dnsNamePattern}.
     */
    private boolean matchesDnsName(String host, String dnsNamePattern) {

        // Empty names, a leading dot and a trailing ".." are rejected on both sides before the
        // trailing dot is normalised.
        if ((host == null) || (host.length() == 0) || host.startsWith(".") || host.endsWith("..")) {
            return false;
        }

        if ((dnsNamePattern == null) || (dnsNamePattern.length() == 0) || dnsNamePattern.startsWith(".") || dnsNamePattern.endsWith("..")) {
            return false;
        }
        // Make sure both names end in ".", because `www.example.com` and `www.example.com.` are the same.
        if (!host.endsWith(".")) {
            host = host.concat(".");
        }

        if (!dnsNamePattern.endsWith(".")) {
            dnsNamePattern = dnsNamePattern.concat(".");
        }

        // Convert to lowercase.
        dnsNamePattern = dnsNamePattern.toLowerCase(Locale.US);

        if (!dnsNamePattern.contains("*")) {
            // Not a wildcard pattern -- hostname and pattern must match exactly.
            return host.equals(dnsNamePattern);
        }

        // Wildcard pattern

        if (!dnsNamePattern.startsWith("*.") || (dnsNamePattern.indexOf('*', 1) != -1)) {
            return false;
        }

        if (host.length() < dnsNamePattern.length()) {
            // Not long enough to match.
            return false;
        }

        // A bare "*." pattern would cover every single-label host, so it is refused.
        if ("*.".equals(dnsNamePattern)) {
            return false;
        }

        // The host must end with the pattern's suffix and the wildcard covers a single label only.
        // Ex.: (www.example.com, *.example.com) - match
        // Ex.: (www.alpha.example.com, *.example.com) - no match

        final String suffix = dnsNamePattern.substring(1);

        if (!host.endsWith(suffix)) {
            // Hostname doesn't have the same suffix.
            return false;
        }

        // Check that no "." precedes the suffix
        int borderIndex = host.length() - suffix.length();

        return (borderIndex <= 0) || (host.lastIndexOf('.', borderIndex - 1) == -1);
    }

    /**
     * Returns {@code true} if {@code host} matches a DNS subject-alt name of the {@link java.security.cert.X509Certificate}. If any DNS subject-alt
     * names are present the common name is ignored.
     *
     * @param certificate The certificate to check.
     *
     * @return True if any of the subjectAlts match, otherwise true if the commonName matches
     */
    private boolean matchesDnsNames(String host, X509Certificate certificate) {
        // The host is lowercased once here, so DNS matching ignores case on both sides.
        host                = host.toLowerCase(Locale.US);
        boolean hasDns      = false;
        List<String> altNames = getSubjectAltNamesOfType(certificate, 2);
        for (String altName : altNames) {
            hasDns = true;
            if (matchesDnsName(host, altName)) {
                return true;
            }
        }

        // The CN fallback applies only when the certificate has no DNS SAN at all. If any DNS SAN
        // exists and none matches, the result is false.
        if (!hasDns) {
            X500Principal principal       = certificate.getSubjectX500Principal();
            String        commonNameValue = new DistinguishedNameParser(principal).getValue("cn");

            return commonNameValue != null && matchesDnsName(host, commonNameValue);
        }

        return false;
    }

    private boolean matchesIpAddress(String host, X509Certificate certificate) {
        List<String> altNames = getSubjectAltNamesOfType(certificate, 7);
        int numberOfAltNames = altNames.size();
        for (int i = 0; i < numberOfAltNames; i++) {
            // This is a plain case-insensitive string comparison, so "::1" and "0:0:0:0:0:0:0:1"
            // are treated as different.
            if (host.equalsIgnoreCase(altNames.get(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns {@code true} if {@code host} matches the {@link java.security.cert.X509Certificate}: IP addresses are checked against the IP
     * subject-alt names, other hosts against the DNS names.
     *
     * @param certificate The certificate to check.
     */
    public boolean matchesCertificate(String host, X509Certificate certificate) {
        // IP-looking hosts are checked only against IP SANs, never against DNS SANs or the CN.
        return isIpAddress(host) ? matchesIpAddress(host, certificate) : matchesDnsNames(host, certificate);
    }

    @Override
    public boolean verify(String host, SSLSession sslSession) {
        try {
            Certificate[]   certificates   = sslSession.getPeerCertificates();
            // Element 0 of the peer chain is the server's own certificate.
            X509Certificate x509Certificate = (X509Certificate) certificates[0];

            return matchesCertificate(host, x509Certificate);
        } catch (SSLException ignored) {
            return false;
        }
    }

}
