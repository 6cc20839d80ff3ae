// Stand-in for the Appodeal ads SDK: nothing loads and every show fails through the callbacks,
// unless a test calls Appodeal.setFill(true); a filled full-screen ad reports shown, then closed.
package com.appodeal.ads;

import android.app.Activity;

public final class Appodeal {
    public static final int INTERSTITIAL = 1;
    public static final int BANNER_VIEW = 2;
    public static final int REWARDED_VIDEO = 4;

    private static boolean fill;
    private static BannerCallbacks bannerCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    /** Test hook: true makes every Appodeal ad type loaded, false (the default) answers no fill. */
    public static void setFill(boolean hasFill) {
        fill = hasFill;
    }

    /** Caches the given ad types at once, reporting to the callbacks set so far. */
    public static void initialize(android.content.Context context, String appKey, int adTypes) {
        if ((adTypes & INTERSTITIAL) != 0 && interstitialCallbacks != null) {
            if (fill) {
                interstitialCallbacks.onInterstitialLoaded(false);
            } else {
                interstitialCallbacks.onInterstitialFailedToLoad();
            }
        }
        if ((adTypes & REWARDED_VIDEO) != 0 && rewardedVideoCallbacks != null) {
            if (fill) {
                rewardedVideoCallbacks.onRewardedVideoLoaded(false);
            } else {
                rewardedVideoCallbacks.onRewardedVideoFailedToLoad();
            }
        }
    }

    public static boolean isLoaded(int adType) {
        return fill;
    }

    public static boolean show(Activity activity, int adType) {
        if (adType == BANNER_VIEW && bannerCallbacks != null) {
            if (fill) {
                bannerCallbacks.onBannerLoaded(50, false);
                bannerCallbacks.onBannerShown();
            } else {
                bannerCallbacks.onBannerFailedToLoad();
            }
        } else if (adType == INTERSTITIAL && interstitialCallbacks != null) {
            if (fill) {
                interstitialCallbacks.onInterstitialShown();
                interstitialCallbacks.onInterstitialClosed();
            } else {
                interstitialCallbacks.onInterstitialShowFailed();
            }
        } else if (adType == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
            if (fill) {
                rewardedVideoCallbacks.onRewardedVideoShown();
                rewardedVideoCallbacks.onRewardedVideoFinished(1, "reward");
                rewardedVideoCallbacks.onRewardedVideoClosed(true);
            } else {
                rewardedVideoCallbacks.onRewardedVideoShowFailed();
            }
        }
        return fill;
    }

    /** The stand-in draws no banner view, so there is nothing to take off the screen. */
    public static void hide(Activity activity, int adType) {
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }
}
