package app.telemetry;

import org.json.JSONObject;

/**
 * All callbacks are no-ops by default. Subclasses override only the ones they need.
 */
public class BaseListener {

    /**
     * Fired when a decision starts.
     *
     * @param cachedPayload payload passed with the decision request
     */
    public void onStart(JSONObject cachedPayload) { }

    /**
     * Fired when a decision has finished
     * with an error result.
     *
     * @param result reported error information
     * @param cachedPayload payload passed with the decision request
     */
    public void onError(SdkResult result, JSONObject cachedPayload) {
    }

    /**
     * Fired when the decision data has been sent.
     *
     * @param cachedPayload payload passed with the decision request
     */
    public void onSent(JSONObject cachedPayload) { }

}
