// Stand-in for the decision server of app.telemetry (https://sdk.example): serves the SDK's
// configuration (/dcf), grants sessions (/gs) and takes the decision uploads (/dc), undoing each
// upload's cipher with the key of the session it belongs to and keeping what it received.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class DecisionServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private volatile String                config;
    // session id -> data token of every session granted
    private final    Map<String, String>   sessions = new ConcurrentHashMap<String, String>();
    private final    List<JSONObject>      received = new CopyOnWriteArrayList<JSONObject>();
    private final    SecureRandom          random   = new SecureRandom();

    /**
     * Serves /dcf, /gs and /dc on the given server.
     */
    public DecisionServer(HttpServer server) {
        server.createContext("/dcf", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String current = config;
                answer(exchange, current == null ? 503 : 200, current == null ? "" : current);
            }
        });
        server.createContext("/gs", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                if (query == null || !query.contains("ci=") || !query.contains("pd=")) {
                    answer(exchange, 400, "");
                    return;
                }
                String sid = randomHex(), dt = randomHex();
                sessions.put(sid, dt);
                answer(exchange, 200, "{\"sid\":\"" + sid + "\",\"dt\":\"" + dt + "\"}");
            }
        });
        server.createContext("/dc", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject upload = open(new String(readAll(exchange.getRequestBody()), UTF8));
                if (upload != null) {
                    received.add(upload);
                }
                answer(exchange, upload != null ? 200 : 400, "");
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
        for (String sid : sessions.keySet()) {
            try {
                byte[] key    = MessageDigest.getInstance("SHA-256").digest(sid.getBytes(UTF8));
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                            new GCMParameterSpec(128, Arrays.copyOf(sealed, 12)));
                JSONObject upload = new JSONObject(new String(cipher.doFinal(sealed, 12, sealed.length - 12), UTF8));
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
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[]                buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
