// Stand-in for the InMobi SDK's InMobiInterstitial: a load reports no fill through its listener
// unless a test called InMobiSdk.setFill(true); a ready ad, when shown, reports dismissed.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public final class InMobiInterstitial {
    private final InterstitialAdEventListener listener;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Answers before returning; InMobi calls back later.
     */
    public void load() {
        ready = InMobiSdk.hasFill();
        if (ready) {
            listener.onAdLoadSucceeded(this);
        } else {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus());
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        listener.onAdDismissed(this);
    }
}
