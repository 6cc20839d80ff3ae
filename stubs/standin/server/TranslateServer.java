// Stand-in for the translate service that Translator.translateWithGoogle calls
// (GET https://www.googleapis.com/language/translate/v2?key=..&source=en&target=..&q=..):
// translates the q word by word through the word list (WordList), taking each known word's first
// meaning and keeping other words as they are, and answers {"data":{"translations":
// [{"translatedText": ...}]}}. A request without the API key (its key parameter) this server was
// given is refused (403), and so are a language pair the list lacks and a request without q (400).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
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
                Map<String, List<String>> query  = LocalHttps.parameters(exchange.getRequestURI().getRawQuery());
                String                    target = LocalHttps.first(query, "target");
                String                    text   = LocalHttps.first(query, "q");
                if (!key.equals(LocalHttps.first(query, "key"))) {
                    LocalHttps.answer(exchange, 403, LocalHttps.error(403, "The request is missing a valid API key."));
                } else if (!"en".equals(LocalHttps.first(query, "source")) || !WordList.hasLanguage(target)) {
                    LocalHttps.answer(exchange, 400, LocalHttps.error(400, "Invalid Value"));
                } else if (text == null) {
                    LocalHttps.answer(exchange, 400, LocalHttps.error(400, "Required Text"));
                } else {
                    // Sent as plain text, whereas the public service HTML-escapes it by default.
                    LocalHttps.answer(exchange, 200, "{\"data\":{\"translations\":[{\"translatedText\":"
                                                     + JSONObject.quote(translate(text, target)) + "}]}}");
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
}
