// Stand-in for Play Billing's BillingResult (shrunk name g): a response code and a debug message.
package com.android.billingclient.api;

public final class g_2 {
    private final int responseCode;
    private final String debugMessage;

    g_2(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    /** getDebugMessage */
    public String a() {
        return debugMessage;
    }

    /** getResponseCode */
    public int b() {
        return responseCode;
    }
}
