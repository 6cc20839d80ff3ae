// Stand-in for Google AdMob's LoadAdError: why a load failed (here always "no fill").
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private LoadAdError(String message) {
        super(message);
    }

    /** The error every unfilled AdMob load reports. */
    public static LoadAdError noFill() {
        return new LoadAdError("No fill.");
    }
}
