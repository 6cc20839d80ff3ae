// Stand-in for the InMobi SDK's InMobiSdk entry point: init completes at once without error; the
// InMobi ad stand-ins have no fill unless a test calls InMobiSdk.setFill(true).
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class InMobiSdk {
    private static boolean fill;

    /** Test hook: true makes every InMobi load succeed, false (the default) answers no fill. */
    public static void setFill(boolean hasFill) {
        fill = hasFill;
    }

    /** Whether InMobi loads are filled; read by the ad stand-ins. */
    public static boolean hasFill() {
        return fill;
    }

    public static void init(Context context, String accountId, JSONObject consent,
                            SdkInitializationListener listener) {
        if (listener != null) {
            // Reports success before returning; InMobi reports later.
            listener.onInitializationComplete(null);
        }
    }
}
