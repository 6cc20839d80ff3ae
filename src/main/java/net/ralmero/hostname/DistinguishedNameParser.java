package net.ralmero.hostname;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.security.auth.x500.X500Principal;

/**
 * Reads attribute values out of an RFC 2253 distinguished name.
 */
public final class DistinguishedNameParser {

    private final String dn;
    private int          pos;

    public DistinguishedNameParser(X500Principal principal) {
        this.dn = principal.getName(X500Principal.RFC2253);
    }

    /**
     * Returns the value of the first, most specific, attribute of the given type (case-insensitive), or null when absent.
     */
    public String getValue(String attributeType) {
        pos = 0;
        while (pos < dn.length()) {
            String type = readType();
            String value = readValue();
            if (type.equalsIgnoreCase(attributeType)
                    || ("cn".equalsIgnoreCase(attributeType) && "2.5.4.3".equals(type))) {
                return value;
            }
            // skip the ',' or '+' separating this attribute from the next
            pos++;
        }
        return null;
    }

    private String readType() {
        int equals = dn.indexOf('=', pos);
        if (equals < 0) {
            throw new IllegalStateException("Malformed DN: " + dn);
        }
        String type = dn.substring(pos, equals).trim();
        pos = equals + 1;
        if (type.regionMatches(true, 0, "oid.", 0, 4)) {
            type = type.substring(4);
        }
        return type;
    }

    private String readValue() {
        if (pos < dn.length() && dn.charAt(pos) == '#') {
            int start = pos;
            while (pos < dn.length() && dn.charAt(pos) != ',' && dn.charAt(pos) != '+') {
                pos++;
            }
            return dn.substring(start, pos);
        }
        boolean quoted = pos < dn.length() && dn.charAt(pos) == '"';
        if (quoted) {
            pos++;
        }
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        while (pos < dn.length()) {
            char c = dn.charAt(pos);
            if (quoted ? c == '"' : (c == ',' || c == '+')) {
                break;
            }
            if (c == '\\' && pos + 1 < dn.length()) {
                char next = dn.charAt(pos + 1);
                if (pos + 2 < dn.length() && Character.digit(next, 16) >= 0 && Character.digit(dn.charAt(pos + 2), 16) >= 0) {
                    // \XX is one byte of the value's UTF-8 encoding
                    value.write(Integer.parseInt(dn.substring(pos + 1, pos + 3), 16));
                    pos += 3;
                    continue;
                }
                pos++;
            }
            int codePoint = dn.codePointAt(pos);
            byte[] bytes = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8);
            value.write(bytes, 0, bytes.length);
            pos += Character.charCount(codePoint);
        }
        if (quoted) {
            // step past the closing quote to the separator
            pos++;
        }
        String result = new String(value.toByteArray(), StandardCharsets.UTF_8);
        return quoted ? result : result.trim();
    }
}
