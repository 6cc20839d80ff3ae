// Stand-in data for the dictionary lookup and translate stand-ins (DictionaryServer,
// TranslateServer): the small English word list shipped beside them, words.tsv (an English word,
// a target language, its meanings best first), read from the project's stubs/ folder.
package standin.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class WordList {

    // language + " " + lower-case word -> meanings
    private static final Map<String, List<String>> MEANINGS  = new HashMap<String, List<String>>();
    private static final Set<String>               LANGUAGES = new HashSet<String>();

    static {
        try {
            for (String line : Files.readAllLines(Paths.get("stubs", "standin", "server", "words.tsv"),
                                                  StandardCharsets.UTF_8)) {
                String[] fields = line.split("\t");
                if (fields.length == 3 && !line.startsWith("#")) {
                    MEANINGS.put(fields[1] + " " + fields[0], Arrays.asList(fields[2].split(", ")));
                    LANGUAGES.add(fields[1]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private WordList() {
    }

    /**
     * @return whether the list translates English into the language
     */
    static boolean hasLanguage(String language) {
        return LANGUAGES.contains(language);
    }

    /**
     * @return the meanings of the word (any case) in the language, best first; empty when the
     *         list lacks the word
     */
    static List<String> meanings(String word, String language) {
        List<String> meanings = MEANINGS.get(language + " " + word.toLowerCase());
        return meanings != null ? meanings : Collections.emptyList();
    }
}
