package app.telemetry;

import android.os.SystemClock;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's configuration, the session granted by the server and the state of the running
 * decision.
 * <p/>
 * The configuration is a JSON object: "noStart" (non-zero disables the SDK), "products" (for each
 * enabled product, its modes with the least number of seconds between two decisions),
 * "sample" (sampling value per key), "sampleDefault" (for keys not listed there) and
 * "decisionUrl" (where the decision data goes).
 */
final class RemoteConfig {

    private static int        noStart;
    private static JSONObject products;
    private static JSONObject sample;
    private static int        sampleDefault;
    private static String     decisionUrl;

    // Time of the last decision of each product/mode
    private static final Map<String, Long> lastFired = new HashMap<String, Long>();

    private static String sessionId;
    private static String dataToken;

    // The running decision
    private static Sdk.DecisionMode mode;
    private static Sdk.Product      lastProduct;
    private static JSONObject       payload;
    private static BaseListener     callback;

    /**
     * Only noStart is optional, and a missing one reads as 0. A missing products, sample,
     * sampleDefault or decisionUrl throws, and the fields already read keep their new values.
     */
    static void loadConfig(String json) throws JSONException {
        JSONObject config = new JSONObject(json);
        noStart = config.optInt("noStart");
        products = config.getJSONObject("products");
        sample = config.getJSONObject("sample");
        sampleDefault = config.getInt("sampleDefault");
        decisionUrl = config.getString("decisionUrl");
    }

    /**
     * Asks the server for a session.
     *
     * @return code 0 when the session was granted, 9 with the reason otherwise
     */
    static SdkResult startSession(String url) {
        // Both "sid" and "dt" must be present. If "dt" is missing, the new sessionId is already
        // stored when the error is returned.
        try {
            JSONObject session = new JSONObject(HttpClient.getInstance().get(url));
            sessionId = session.getString("sid");
            dataToken = session.getString("dt");
            return new SdkResult(0, "Ok");
        } catch (IOException | JSONException e) {
            return new SdkResult(9, "Session not granted: " + e.getMessage());
        }
    }

    /**
     * Needs a successful loadConfig(), because products is null before it.
     */
    static boolean hasProductConfig(Sdk.Product product) {
        return products.has(product.name());
    }

    /**
     * A product/mode may fire when the config lists it and its interval has passed since it
     * last fired. A decision that fires becomes the running one.
     */
    static boolean tryFire(Sdk.Product product, Sdk.DecisionMode aMode) {
        JSONObject modes = products.optJSONObject(product.name());
        if (modes == null || !modes.has(aMode.name())) {
            return false;
        }

        // One timer per pair, keyed as product name, slash, mode name.
        String key  = product.name() + "/" + aMode.name();
        long   now  = SystemClock.elapsedRealtime();
        Long   last = lastFired.get(key);
        // The interval is in seconds, so 30 refuses a second fire within 30 000 ms of the last. A
        // non-numeric interval reads as 0, and the pair may then fire every time. elapsedRealtime
        // keeps counting through sleep, but the map is only in memory and starts empty in each
        // process.
        if (last != null && now - last < modes.optLong(aMode.name()) * 1000) {
            return false;
        }

        // The time is recorded only when a call fires, so refused calls never push the window
        // back.
        lastFired.put(key, now);
        lastProduct = product;
        mode = aMode;
        return true;
    }

    static int getSampleValue(String key) {
        // Keys that "sample" does not list fall back to sampleDefault.
        return sample.optInt(key, sampleDefault);
    }

    static int getNoStart() {
        return noStart;
    }

    static String getDecisionUrl() {
        return decisionUrl;
    }

    static String getSessionId() {
        return sessionId;
    }

    static String getDataToken() {
        return dataToken;
    }

    static Sdk.DecisionMode getMode() {
        return mode;
    }

    static Sdk.Product getLastProduct() {
        return lastProduct;
    }

    static JSONObject getPayload() {
        return payload;
    }

    static void setPayload(JSONObject aPayload) {
        payload = aPayload;
    }

    static BaseListener getCallback() {
        return callback;
    }

    static void setCallback(BaseListener aCallback) {
        callback = aCallback;
    }
}
