package in.ralmerio.mohit.hindistories.util;

import timber.log.Timber;

/**
 * These flags live only in memory and reset when the process restarts.
 */
public class AppFlags {
    // decides if ads will be displayed
    private static boolean adsEnabled = true;
    // set once a rewarded video has been watched to the end
    private static boolean rewardUnlocked = false;
    // also disable ads.
    private static boolean premium = false;

    public static boolean isRewardUnlocked() {
        return AppFlags.rewardUnlocked;
    }

    public static boolean isPremium() {
        return premium;
    }

    public static boolean areAdsEnabled() {
        return adsEnabled;
    }

    public static void setRewardUnlocked(boolean rewardUnlocked) {
        AppFlags.rewardUnlocked = rewardUnlocked;
    }

    /**
     * Logged so changes to premium status can be traced.
     */
    public static void setPremium(boolean premium) {
        Timber.d("set premium user: %s", premium);
        AppFlags.premium = premium;
    }

    public static void setAdsEnabled(boolean adsEnabled) {
        AppFlags.adsEnabled = adsEnabled;
    }
}
