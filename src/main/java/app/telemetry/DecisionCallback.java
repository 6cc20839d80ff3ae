package app.telemetry;

/**
 * Receives the result of the SDK initialization.
 */
public class DecisionCallback {
    /**
     * Called with the result when the configuration was loaded.
     */
    public void onSuccess(SdkResult result) {
        // throw null raises a NullPointerException, so subclasses must override both methods.
        throw null;
    }

    public void onFailure(SdkResult result) {
        throw null;
    }
}
