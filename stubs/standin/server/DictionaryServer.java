// Stand-in for the dictionary lookup service that Translator.translateWithMicrosoft calls
// (POST https://api.cognitive.microsofttranslator.com/dictionary/lookup?api-version=3.0&from=en&to=..,
// a JSON list of {"Text": ...}): looks each text up in the word list (WordList) and answers a
// JSON list with one entry per text, its displaySource and its translations (displayTarget),
// empty for a word the list lacks; of the service's answer only what the app reads is sent. A
// request without the subscription key (Ocp-Apim-Subscription-Key header) this server was given
// is refused (401), and so are another api-version, a language pair the list lacks and a body
// that is not such a list (400).
package standin.server;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DictionaryServer {

    /**
     * Serves /dictionary/lookup on the given server for requests carrying the given key.
     */
    public DictionaryServer(HttpServer server, final String key) {
        server.createContext("/dictionary/lookup", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, List<String>> query = LocalHttps.parameters(exchange.getRequestURI().getRawQuery());
                String                    to    = LocalHttps.first(query, "to");
                if (!key.equals(exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) {
                    LocalHttps.answer(exchange, 401, LocalHttps.error(401000, "The request is not authorized because credentials are missing or invalid."));
                } else if (!"3.0".equals(LocalHttps.first(query, "api-version"))) {
                    LocalHttps.answer(exchange, 400, LocalHttps.error(400021, "The API version parameter is missing or invalid."));
                } else if (!"en".equals(LocalHttps.first(query, "from")) || !WordList.hasLanguage(to)) {
                    LocalHttps.answer(exchange, 400, LocalHttps.error(400036, "The target language is not valid."));
                } else {
                    String body = new String(ByteStreams.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    try {
                        LocalHttps.answer(exchange, 200, lookUp(new JSONArray(body), to).toString());
                    } catch (JSONException e) {
                        LocalHttps.answer(exchange, 400, LocalHttps.error(400074, "The body of the request is not valid JSON."));
                    }
                }
            }
        });
    }

    private static JSONArray lookUp(JSONArray texts, String to) throws JSONException {
        JSONArray entries = new JSONArray();
        // Takes any number of texts of any length; the real service refuses more than ten, or one
        // over 100 characters.
        for (int i = 0; i < texts.length(); i++) {
            String    text    = texts.getJSONObject(i).getString("Text").trim();
            JSONArray targets = new JSONArray();
            for (String meaning : WordList.meanings(text, to)) {
                targets.put(new JSONObject().put("displayTarget", meaning));
            }
            entries.put(new JSONObject().put("displaySource", text).put("translations", targets));
        }
        return entries;
    }
}
