// Stand-in for Google AdMob's banner AdView: a load reports no fill through its AdListener unless
// a test called MobileAds.setFill(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** Every load answers the same, whatever its size, so the size is not kept. */
    public void setAdSize(AdSize adSize) {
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
        if (adListener == null) {
            return;
        }
        if (MobileAds.hasFill()) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(LoadAdError.noFill());
        }
    }

    /** Loads answer at once and the stand-in shows no ad, so there is nothing to free. */
    public void destroy() {
    }
}
