// Stand-in for Google AdMob's MobileAds entry point. Initialises at once; the ad stand-ins of
// this package have no fill unless a test calls MobileAds.setFill(true).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static boolean fill;

    /** Test hook: true makes every AdMob load succeed, false (the default) answers no fill. */
    public static void setFill(boolean hasFill) {
        fill = hasFill;
    }

    /** Whether AdMob loads are filled; read by the ad stand-ins. */
    public static boolean hasFill() {
        return fill;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Calls back before returning; AdMob calls back later.
        listener.onInitializationComplete(new InitializationStatus());
    }

    /** The stand-in plays no sound, so there is nothing to mute. */
    public static void setAppMuted(boolean muted) {
    }
}
