package app.telemetry;

/**
 * Immutable result. Code 0 means success, and every other code is an error described by the
 * message.
 */
public class SdkResult {

    private final int code;
    private final String message;

    public SdkResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
