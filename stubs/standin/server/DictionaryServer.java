// Stand-in for the dictionary lookup service that Translator.translateWithMicrosoft calls
// (POST https://api.cognitive.microsofttranslator.com/dictionary/lookup?api-version=3.0&from=en&to=..,
// a JSON list of {"Text": ...}): looks each text up in the word list (WordList) and answers a
// JSON list with one entry per text, its normalizedSource and displaySource and its translations
// (normalizedTarget, displayTarget, confidence), empty for a word the list lacks. A request
// without the subscription key (Ocp-Apim-Subscription-Key header) this server was given is refused
// (401), and so are another api-version, a language pair the list lacks and a body that is not such
// a list (400).
package standin.server;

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
                Map<String, List<String>> query = TranslateServer.parameters(exchange.getRequestURI().getRawQuery());
                if (!key.equals(exchange.getRequestHeaders().getFirst("Ocp-Apim-Subscription-Key"))) {
                    TranslateServer.answer(exchange, 401, error(401000, "The request is not authorized because credentials are missing or invalid."));
                } else if (!"3.0".equals(TranslateServer.first(query, "api-version"))) {
                    TranslateServer.answer(exchange, 400, error(400021, "The API version parameter is missing or invalid."));
                } else if (!"en".equals(TranslateServer.first(query, "from"))
                           || !WordList.hasLanguage(TranslateServer.first(query, "to"))) {
                    TranslateServer.answer(exchange, 400, error(400036, "The target language is not valid."));
                } else {
                    String body = new String(TranslateServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                    try {
                        TranslateServer.answer(exchange, 200, lookUp(new JSONArray(body), TranslateServer.first(query, "to")).toString());
                    } catch (JSONException e) {
                        TranslateServer.answer(exchange, 400, error(400074, "The body of the request is not valid JSON."));
                    }
                }
            }
        });
    }

    private static JSONArray lookUp(JSONArray texts, String to) throws JSONException {
        JSONArray entries = new JSONArray();
        for (int i = 0; i < texts.length(); i++) {
            String       text     = texts.getJSONObject(i).getString("Text").trim();
            List<String> meanings = WordList.meanings(text, to);
            JSONArray    targets  = new JSONArray();
            for (String meaning : meanings) {
                targets.put(new JSONObject().put("normalizedTarget", meaning).put("displayTarget", meaning)
                                            .put("confidence", 1.0 / meanings.size()));
            }
            entries.put(new JSONObject().put("normalizedSource", text.toLowerCase()).put("displaySource", text)
                                        .put("translations", targets));
        }
        return entries;
    }

    private static String error(int code, String message) {
        return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"}}";
    }
}
