/*
 * Receives the four InMobi interstitial events relayed by InterstitialEventForwarder, with the
 * same arguments InMobi passes: load failure with its status, click with its parameter map,
 * dismissal, and load success.
 */
package in.ralmerio.mohit.hindistories.ads;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public interface InterstitialEventHandler {
    void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus);

    void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map);

    void onAdDismissed(InMobiInterstitial inMobiInterstitial);

    void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial);
}
