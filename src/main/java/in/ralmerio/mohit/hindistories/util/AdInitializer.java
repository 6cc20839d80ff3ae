package in.ralmerio.mohit.hindistories.util;

import android.content.Context;

import app.telemetry.Sdk;

import com.appodeal.ads.Appodeal;
import com.inmobi.sdk.InMobiSdk;

import org.json.JSONObject;

/**
 * Starts the ad networks and the decision SDK at application start.
 */
public class AdInitializer {
    private static final String APPODEAL_APP_KEY = "00000000000000000000000000000000000000000000000000";
    private static final String INMOBI_ACCOUNT_ID = "00000000000000000000000000000000";

    /**
     * Appodeal reports to AdManager's callbacks and InMobi to AdManager itself, so both are
     * registered before the networks start. The decision SDK is identified by the package name.
     */
    public static void initAds(Context context) {
        AdManager adManager = AdManager.getInstance();
        adManager.registerAppodealInterstitialCallbacks();
        adManager.registerAppodealRewardedCallbacks();
        Appodeal.initialize(context, APPODEAL_APP_KEY, Appodeal.INTERSTITIAL | Appodeal.BANNER_VIEW | Appodeal.REWARDED_VIDEO);
        InMobiSdk.init(context, INMOBI_ACCOUNT_ID, new JSONObject(), adManager);
        Sdk.initialize(context, context.getPackageName(), null);
    }

    /**
     * Asks the decision SDK for an ads decision; it refuses while it is not ready or another
     * decision is running.
     */
    public static void startDecision() {
        Sdk.AdsProduct.requestDecision(null, null);
    }
}
