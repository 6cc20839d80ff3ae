package app.telemetry;

import org.json.JSONObject;

/**
 * In active mode Sdk.sendDecision casts the listener to this type, so active-mode listeners must
 * extend it.
 */
public class ExtendedListener extends BaseListener {

    /**
     * Receives an active decision as a single header string followed by the encrypted payload.
     *
     * @param header header with session and data token, followed by the encrypted payload
     * @param payload cached payload of the decision
     */
    public void onDecisionPayload(String header, JSONObject payload) { }

    /**
     * Receives an active decision. Not called in passive decisions.
     *
     * @param session session of the decision
     * @param dataToken data token of the decision
     * @param payload encrypted payload
     * @param cachedPayload cached payload of the decision
     */
    public void onDecision(String session, String dataToken, String payload, JSONObject cachedPayload) { }

}
