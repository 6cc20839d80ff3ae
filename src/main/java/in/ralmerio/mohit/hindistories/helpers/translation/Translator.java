/*
 * Translates English text into a target language and reports the result through a
 * TranslationCallback. translateWithMicrosoft posts a dictionary lookup and, when the `fallback`
 * flag is set, hands any miss or error to translateWithGoogle; that method calls a GET translate
 * endpoint and signs the request with the app's package name and certificate hash. API keys come
 * from RemoteConfig, and an empty key skips that service. The same class also keeps a tap counter
 * in AppPreferences that decides whether sync is needed.
 */
package in.ralmerio.mohit.hindistories.helpers.translation;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import com.google.common.io.BaseEncoding;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.e.AppPreferences;
import in.ralmerio.mohit.hindistories.util.AppContext;
import in.ralmerio.mohit.hindistories.util.AppFlags;
import in.ralmerio.mohit.hindistories.util.NetworkUtil;
import in.ralmerio.mohit.hindistories.util.RemoteConfig;
import in.ralmerio.mohit.hindistories.util.translate.models.TranslationResponse;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Translator {

    /**
     * Returns the lowercase hex SHA-1 of the first signing certificate only. It returns null when
     * the package is not found, has no signatures, or SHA1 is unavailable.
     */
    public static String getSigningCertHash(PackageManager packageManager, String packageName) {
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (null != packageInfo) {
                Signature[] signatures = packageInfo.signatures;
                if (null != signatures && signatures.length != 0 && null != signatures[0]) {
                    return signatureSha1(signatures[0]);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return null;
    }

    /**
     * On an HTTP success this always calls onSuccess, even when the JSON is malformed or lacks
     * fields. In that case the translation part is empty, so "hello" yields "hello\n\n".
     */
    public static void translateWithGoogle(String text, String to, TranslationCallback callback) {
        String gakKey = RemoteConfig.getGakKey();
        // A missing key fails at once, without building a client or sending a request.
        if (gakKey.length() == 0) {
            reportFailure(callback);
            return;
        }
        OkHttpClient client = new OkHttpClient();

        String packageName = AppContext.getAppContext().getPackageName();
        // certHash can be null here and is still passed to the header builder.
        String certHash = getSigningCertHash(AppContext.getAppContext().getPackageManager(), packageName);

        // Only `text` is URI-encoded; the source language is fixed to English and `to` is inserted
        // as given.
        String url = "https://www.googleapis.com/language/translate/v2?" + "key=" + gakKey + "&source=en&target=" + to + "&q=" + Uri.encode(text);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .addHeader("X-Android-Package", packageName)
                .addHeader("X-Android-Cert", certHash)
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/json; charset=UTF-8");
        Request request = requestBuilder.build();
        // enqueue returns immediately, and both callback methods run later on OkHttp's background
        // thread, not the caller's.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Stays empty unless the path data.translations[0].translatedText is present.
                    String translation = "";
                    String data = response.body().string();
                    JSONObject json;
                    try {
                        json = new JSONObject(data);
                        JSONObject responseData = json.optJSONObject("data");
                        if (responseData != null) {
                            JSONArray translations = responseData.optJSONArray("translations");
                            if (translations != null && translations.length() > 0) {
                                JSONObject translationData = translations.optJSONObject(0);
                                if (translationData != null) {
                                    translation = translationData.optString("translatedText");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (callback != null) {
                        // The result is the original text, a blank line, then the translation,
                        // e.g. "cat" and "बिल्ली" give "cat\n\nबिल्ली".
                        callback.onSuccess(text + "\n\n" + translation);
                    }
                } else {
                    reportFailure(callback);
                }
            }

            @Override
            public void onFailure(Request call, IOException e) {
                reportFailure(callback);
            }
        });
    }

    /**
     * Decides whether a failed lookup gets a second attempt through Google or ends with the
     * generic error message.
     */
    private static void translateWithFallback(String text, String to, TranslationCallback callback, boolean fallback) {
        if (fallback) {
            translateWithGoogle(text, to, callback);
            return;
        }
        reportFailure(callback);
    }

    /**
     * A null callback is silently ignored; otherwise the error text is loaded from string
     * resources.
     */
    private static void reportFailure(TranslationCallback callback) {
        if (callback != null) {
            callback.onFailure(AppContext.getAppContext().getResources().getString(R.string.generic_error_message));
        }
    }

    /**
     * Only increments the stored tap count; no story data or network is touched.
     */
    public static void syncStories() {
        AppPreferences appPreferences = new AppPreferences(AppContext.getAppContext());
        appPreferences.incrementTapCount();
    }

    /**
     * True for premium or reward-unlocked users; otherwise true while taps stay below the remote
     * threshold. For example, with a threshold of 5, counts 0–4 return true and 5 returns false.
     */
    public static boolean needsSync() {
        return AppFlags.isPremium() || AppFlags.isRewardUnlocked() || (new AppPreferences(AppContext.getAppContext()).getTapCount() < RemoteConfig.getFeedbackThreshold());
    }

    /**
     * The digest is base16-encoded in lowercase, giving 40 hex characters for a SHA-1.
     */
    private static String signatureSha1(Signature signature) {
        byte[] cert = signature.toByteArray();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");

            byte[] digest = md.digest(cert);
            return BaseEncoding.base16().lowerCase().encode(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Looks up `text` in a dictionary service and falls back as described when nothing is found.
     * When offline, it reports the network error message and does not try the fallback.
     */
    public static void translateWithMicrosoft(final String text, final String to, final TranslationCallback callback, final boolean fallback) {
        if (!NetworkUtil.isOnline()) {
            callback.onFailure(AppContext.getAppContext().getResources().getString(R.string.network_error_message));
            return;
        }

        final String atkKey = RemoteConfig.getAtkKey();
        // An empty key goes straight to the fallback decision without any request.
        if (atkKey.length() == 0) {
            translateWithFallback(text, to, callback, fallback);
            return;
        }

        OkHttpClient client = new OkHttpClient();
        // Limits this client to HTTP/1.1 alone.
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        client.setProtocols(protocols);

        MediaType type = MediaType.parse("application/json; charset=UTF-8");
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("Text", text);
            JSONArray jsonArray = new JSONArray();
            // The request body is a one-element array of the form [{"Text": text}].
            jsonArray.put(data);
            RequestBody body = RequestBody.create(type, jsonArray.toString());
            String url = "https://api.cognitive.microsofttranslator.com/dictionary/lookup?api-version=3.0&from=en&to=" + to;
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Ocp-Apim-Subscription-Key", atkKey)
                    .addHeader("Ocp-Apim-Subscription-Region", "centralindia")
                    .addHeader("Content-Type", "application/json; charset=UTF-8");
            Request request = requestBuilder.build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String data = response.body().string();
                        TranslationResponse translationResponse = TranslationResponse.fromJson(data);
                        // An empty translation list is treated as a miss and routed to the
                        // fallback rather than reported as an empty success.
                        if (translationResponse.getAllTranslations().length() == 0) {
                            translateWithFallback(text, to, callback, fallback);
                        } else if (callback != null) {
                            // Unlike the Google path, the original text is not prepended to the
                            // result here.
                            callback.onSuccess(translationResponse.getTranslation());
                        }
                    } else {
                        translateWithFallback(text, to, callback, fallback);
                    }
                }

                @Override
                public void onFailure(Request call, IOException e) {
                    // Network errors follow the same fallback rule as HTTP errors.
                    translateWithFallback(text, to, callback, fallback);
                }
            });
        } catch (JSONException e) {
            // A failure while building the JSON body also ends in the fallback, and no request is
            // sent.
            translateWithFallback(text, to, callback, fallback);
        }

    }
}
