// Stand-in for the translate service that Translator.translateWithGoogle calls
// (GET https://www.googleapis.com/language/translate/v2?key=..&source=en&target=..&q=..):
// translates each q word by word through the word list (WordList), taking each known word's first
// meaning and keeping other words as they are, and answers {"data":{"translations":
// [{"translatedText": ...}]}}, one translation per q. A request without the API key (its key
// parameter) this server was given is refused (403), and so are a language pair the list lacks and
// a request without q (400).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class TranslateServer {

    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    /**
     * Serves /language/translate/v2 on the given server for requests carrying the given key.
     */
    public TranslateServer(HttpServer server, final String key) {
        server.createContext("/language/translate/v2", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, List<String>> query  = parameters(exchange.getRequestURI().getRawQuery());
                String                    target = first(query, "target");
                if (!key.equals(first(query, "key"))) {
                    answer(exchange, 403, error(403, "The request is missing a valid API key."));
                } else if (!"en".equals(first(query, "source")) || !WordList.hasLanguage(target)) {
                    answer(exchange, 400, error(400, "Invalid Value"));
                } else if (!query.containsKey("q")) {
                    answer(exchange, 400, error(400, "Required Text"));
                } else {
                    StringBuilder out = new StringBuilder("{\"data\":{\"translations\":[");
                    for (String q : query.get("q")) {
                        out.append(out.charAt(out.length() - 1) == '[' ? "" : ",")
                           .append("{\"translatedText\":").append(JSONObject.quote(translate(q, target))).append('}');
                    }
                    answer(exchange, 200, out.append("]}}").toString());
                }
            }
        });
    }

    private static String translate(String text, String target) {
        StringBuffer out   = new StringBuffer();
        Matcher      words = WORD.matcher(text);
        while (words.find()) {
            List<String> meanings = WordList.meanings(words.group(), target);
            words.appendReplacement(out, Matcher.quoteReplacement(meanings.isEmpty() ? words.group() : meanings.get(0)));
        }
        return words.appendTail(out).toString();
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}";
    }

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

    static String first(Map<String, List<String>> parameters, String name) {
        List<String> values = parameters.get(name);
        return values != null ? values.get(0) : null;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[]                buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
