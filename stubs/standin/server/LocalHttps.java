// Stand-in for the public HTTPS hosts that the code calls (sdk.example for app.telemetry, and any
// other stand-in server): one HTTPS server on this machine's loopback address, port 443, which
// those host names reach through a setting (-Djdk.net.hosts.file). The caller hands in the TLS
// context, whose certificate names those hosts, and adds its paths with createContext; the
// stand-in servers share the request and answer helpers kept here.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

public final class LocalHttps {

    private LocalHttps() {
    }

    /**
     * Starts serving HTTPS on the loopback address, port 443; stop it with {@code stop(0)}.
     */
    public static HttpsServer start(SSLContext tls) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.start();
        return server;
    }

    /**
     * @return the decoded parameters of a raw query, each name with its values in order
     */
    static Map<String, List<String>> parameters(String rawQuery) throws IOException {
        Map<String, List<String>> parameters = new HashMap<String, List<String>>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int    at   = pair.indexOf('=');
            String name = URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8");
            if (!parameters.containsKey(name)) {
                parameters.put(name, new ArrayList<String>());
            }
            parameters.get(name).add(at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
        return parameters;
    }

    /**
     * @return the first value of the parameter, null when it is missing
     */
    static String first(Map<String, List<String>> parameters, String name) {
        List<String> values = parameters.get(name);
        return values != null ? values.get(0) : null;
    }

    /**
     * Answers with the code and the body as JSON (UTF-8); an empty body is sent as no body at all.
     */
    static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * @return the JSON error answer of the translate and dictionary services
     */
    static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}";
    }
}
