// Stand-in for the InMobi SDK's InMobiBanner view: a load reports no fill through its listener
// unless a test called InMobiSdk.setFill(true).
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public class InMobiBanner extends FrameLayout {
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    /** A banner loads only when asked, so the interval is not kept. */
    public void setRefreshInterval(int seconds) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /** Every load answers the same, whatever its size, so the size is not kept. */
    public void setBannerSize(int width, int height) {
    }

    /**
     * Answers before returning; InMobi loads in the background and calls back later.
     */
    public void load() {
        if (listener == null) {
            return;
        }
        if (InMobiSdk.hasFill()) {
            AdMetaInfo info = new AdMetaInfo();
            listener.onAdFetchSuccessful(this, info);
            listener.onAdLoadSucceeded(this, info);
        } else {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus());
        }
    }
}
