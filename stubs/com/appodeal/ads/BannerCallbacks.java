// Stand-in for the Appodeal ads SDK's BannerCallbacks.
package com.appodeal.ads;

public interface BannerCallbacks {
    void onBannerLoaded(int height, boolean isPrecache);

    void onBannerFailedToLoad();

    void onBannerShowFailed();

    void onBannerShown();

    void onBannerClicked();

    void onBannerExpired();
}
