package app.telemetry.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the decision data for the server: AES-256-GCM with the SHA-256 digest of the session
 * id as key. The result is Base64 (no line breaks) of the 12-byte nonce followed by the cipher
 * text and its tag.
 */
public final class PayloadEncryptor {

    private final String sessionId;

    public PayloadEncryptor(String sessionId) {
        this.sessionId = sessionId;
    }

    public String encrypt(String text) {
        try {
            Charset utf8  = Charset.forName("UTF-8");
            // The key depends only on the session id, and sessionId must not be null. The same
            // session always gives the same key, so the nonce has to be new on every call.
            byte[]  key   = MessageDigest.getInstance("SHA-256").digest(sessionId.getBytes(utf8));
            byte[]  nonce = new byte[12];
            // A fresh random nonce per call, because GCM must never see the same nonce twice under
            // one key.
            new SecureRandom().nextBytes(nonce);

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // A 128-bit tag is appended by doFinal, so sealed is 16 bytes longer than the text.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(text.getBytes(utf8));

            // Nonce, cipher text, then tag. A 5-byte text gives 12 + 5 + 16 = 33 bytes before
            // Base64.
            byte[] out = new byte[nonce.length + sealed.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // AES-GCM and SHA-256 are part of every supported platform
            throw new IllegalStateException(e);
        }
    }
}
