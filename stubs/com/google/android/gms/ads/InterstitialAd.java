// Stand-in for Google AdMob's (older) InterstitialAd: a load reports no fill through its
// AdListener unless a test called MobileAds.setFill(true); a loaded ad, when shown, reports
// closed.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** Every load answers the same, whatever its ad unit, so the id is not kept. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers before returning; AdMob answers later, on the main thread.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = MobileAds.hasFill();
        if (adListener == null) {
            return;
        }
        if (loaded) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(LoadAdError.noFill());
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads answer at once, so no load is ever still running. */
    public boolean isLoading() {
        return false;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
