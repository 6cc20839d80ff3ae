// Stand-in for the InMobi SDK's InMobiBanner view: a load reports no fill through its listener
// unless a test called InMobiSdk.setFill(true).
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public class InMobiBanner extends FrameLayout {
    private BannerAdEventListener listener;
    private int refreshInterval;
    private int bannerWidth;
    private int bannerHeight;

    public InMobiBanner(Context context, long placementId) {
        super(context);
    }

    public void setRefreshInterval(int seconds) {
        this.refreshInterval = seconds;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setBannerSize(int width, int height) {
        this.bannerWidth = width;
        this.bannerHeight = height;
    }

    public void load() {
        if (listener == null) {
            return;
        }
        if (InMobiSdk.hasFill()) {
            AdMetaInfo info = new AdMetaInfo();
            listener.onAdFetchSuccessful(this, info);
            listener.onAdLoadSucceeded(this, info);
        } else {
            listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No fill"));
        }
    }
}
