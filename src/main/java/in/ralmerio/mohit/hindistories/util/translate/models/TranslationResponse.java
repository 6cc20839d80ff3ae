package in.ralmerio.mohit.hindistories.util.translate.models;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the app reads of a dictionary lookup answer: a JSON list with one entry per looked-up
 * text, each with its displaySource and a list of translations carrying displayTarget.
 */
public class TranslationResponse {
    private final String source;
    private final List<String> translations;

    private TranslationResponse(String source, List<String> translations) {
        this.source = source;
        this.translations = translations;
    }

    /**
     * Text that is not a JSON list gives a response without translations.
     */
    public static TranslationResponse fromJson(String json) {
        String source = "";
        List<String> translations = new ArrayList<>();
        try {
            JSONArray entries = new JSONArray(json);
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                if (i == 0) {
                    source = entry.optString("displaySource");
                }
                JSONArray targets = entry.optJSONArray("translations");
                for (int j = 0; targets != null && j < targets.length(); j++) {
                    translations.add(targets.getJSONObject(j).optString("displayTarget"));
                }
            }
        } catch (JSONException e) {
            translations.clear();
        }
        return new TranslationResponse(source, translations);
    }

    /**
     * Every translation's displayTarget, joined by ", "; empty when there is none.
     */
    public String getAllTranslations() {
        return TextUtils.join(", ", translations);
    }

    /**
     * The looked-up word, a blank line, then its translations.
     */
    public String getTranslation() {
        return source + "\n\n" + getAllTranslations();
    }
}
