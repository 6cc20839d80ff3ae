package app.telemetry.sdk.util;

import android.os.Build;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Serialising, URL-safe encoding and hashing of the SDK's data.
 */
public final class HashUtil {

    public static final int sdkLevel = Build.VERSION.SDK_INT;

    public static String serialize(JSONObject json) {
        return json.toString();
    }

    /**
     * @return the UTF-8 bytes of the text in URL-safe Base64, fit for a query parameter
     */
    public static String encode(String text) {
        // NO_PADDING drops the trailing '=', so "ab" (2 bytes) gives "YWI" rather than "YWI=".
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")),
                                     Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * @return the SHA-256 digest of the data, in lower-case hex
     */
    public static String hash(byte[] data) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            // Each byte gives two lower-case hex digits, high nibble first. The 0xf mask removes
            // sign extension, so (byte) 0xA5 gives "a5" and the result is always 64 characters.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
