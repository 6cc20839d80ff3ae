// Stand-in for the decision server of app.telemetry (https://sdk.example): serves the SDK's
// configuration (/dcf), grants sessions (/gs) and takes the decision uploads (/dc), undoing each
// upload's cipher with the key of the session it belongs to and keeping what it received.
package standin.server;

import com.google.common.io.BaseEncoding;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class DecisionServer {

    private volatile String           config;
    // session id of every session granted
    private final    Set<String>      sessions = ConcurrentHashMap.newKeySet();
    private final    List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();
    private final    SecureRandom     random   = new SecureRandom();

    /**
     * Serves /dcf, /gs and /dc on the given server.
     */
    public DecisionServer(HttpServer server) {
        server.createContext("/dcf", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String current = config;
                LocalHttps.answer(exchange, current == null ? 503 : 200, current == null ? "" : current);
            }
        });
        server.createContext("/gs", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                if (query == null || !query.contains("ci=") || !query.contains("pd=")) {
                    LocalHttps.answer(exchange, 400, "");
                    return;
                }
                String sid = randomHex(), dt = randomHex();
                sessions.add(sid);
                LocalHttps.answer(exchange, 200, "{\"sid\":\"" + sid + "\",\"dt\":\"" + dt + "\"}");
            }
        });
        server.createContext("/dc", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject upload = open(new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
                if (upload != null) {
                    received.add(upload);
                }
                LocalHttps.answer(exchange, upload != null ? 200 : 400, "");
            }
        });
    }

    /**
     * Sets the configuration that /dcf serves; with null, /dcf fails (HTTP 503).
     */
    public void setConfig(String json) {
        config = json;
    }

    /**
     * @return the uploads taken so far, decrypted
     */
    public List<JSONObject> received() {
        return received;
    }

    /**
     * Decrypts an upload with the key of each granted session until one fits (AES-256-GCM, key
     * SHA-256 of the session id, Base64 of the 12-byte nonce and the sealed text).
     *
     * @return the upload when it decrypts to the SDK's JSON, null otherwise
     */
    private JSONObject open(String body) {
        byte[] sealed;
        try {
            sealed = Base64.getDecoder().decode(body);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (String sid : sessions) {
            try {
                byte[] key    = MessageDigest.getInstance("SHA-256").digest(sid.getBytes(StandardCharsets.UTF_8));
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                            new GCMParameterSpec(128, Arrays.copyOf(sealed, 12)));
                JSONObject upload = new JSONObject(new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8));
                JSONObject sdk    = upload.getJSONObject("sdk").getJSONObject("android");
                sdk.getJSONObject("data");
                sdk.getString("product");
                return upload;
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                // not this session's key
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return BaseEncoding.base16().lowerCase().encode(bytes);
    }
}
