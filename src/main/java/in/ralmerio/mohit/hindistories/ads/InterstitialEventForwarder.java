/*
 * Adapts InMobi's interstitial listener class to the InterstitialEventHandler interface, so
 * callers get events without subclassing the InMobi type. Four events are forwarded: click, load
 * failure, load success and dismissal. Each one first runs the base implementation, then passes
 * the same arguments to the handler. Other interstitial events keep the base class behaviour and
 * never reach the handler.
 */
package in.ralmerio.mohit.hindistories.ads;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InterstitialEventForwarder extends InterstitialAdEventListener {
    private final InterstitialEventHandler handler;

    public InterstitialEventForwarder(InterstitialEventHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        super.onAdClicked(inMobiInterstitial, map);
        handler.onAdClicked(inMobiInterstitial, map);
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
        handler.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        super.onAdLoadSucceeded(inMobiInterstitial);
        handler.onAdLoadSucceeded(inMobiInterstitial);
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        super.onAdDismissed(inMobiInterstitial);
        this.handler.onAdDismissed(inMobiInterstitial);
    }
}
