/*
 * Loads and shows an AdMob app-open ad when the whole process returns to the foreground. The
 * constructor registers the object for activity callbacks, which track the current activity, and
 * as a process lifecycle observer, whose ON_START runs showAdIfAvailable and may request an
 * interstitial. An ad is shown only over MainActivity, when remote config enables it, the user is
 * not premium, no ad is showing and the loaded ad is under four hours old; otherwise a fresh load
 * starts for the next foreground. After a dismissal the held ad is dropped and another load
 * begins.
 */
package in.ralmerio.mohit.hindistories.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import in.ralmerio.mohit.hindistories.MainApplication;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.util.AdInitializer;
import in.ralmerio.mohit.hindistories.util.AdManager;
import in.ralmerio.mohit.hindistories.util.AppFlags;
import in.ralmerio.mohit.hindistories.util.RemoteConfig;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Most recently loaded ad; set to null after it is dismissed or fails to show.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Static, so it is shared by every instance; it is set when an ad actually appears and cleared
     * on dismissal, which blocks a second show while one is on screen.
     */
    private static boolean isShowingAd = false;
    /**
     * Epoch milliseconds of the last successful load; 0 until the first load.
     */
    private long loadTime = 0;
    private final MainApplication application;
    /**
     * Activity the ad is shown over; it is set on start and resume and cleared on any destroy.
     */
    private Activity currentActivity;
    private AdShowListener listener;

    public AppOpenManager(MainApplication myApplication) {
        // AdMob is marked as initialized in AdManager before any callbacks are registered.
        AdManager.getInstance().markAdmobInitialized();
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    private boolean wasLoadedRecently() {
        // 4 * 3,600,000 ms is 14,400,000 ms, so an ad loaded 3 hours 59 minutes ago still counts,
        // and one loaded exactly 4 hours ago does not.
        final long fourHours = 4 * 3600_000;
        return (new Date().getTime() - this.loadTime) < fourHours;
    }

    public void loadAd() {
        // Nothing is loaded when app-open ads are switched off remotely or the user is premium.
        if (!RemoteConfig.isAdmobAppOpenEnabled() || AppFlags.isPremium()) return;

        // A fresh ad is already held, so no second request is made.
        if (isAdAvailable()) return;

        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                AppOpenManager.this.appOpenAd = ad;
                // The load time starts the four-hour freshness window checked by isAdAvailable.
                AppOpenManager.this.loadTime = (new Date()).getTime();
            }

            // Failures are only dropped; the next foreground start reaches loadAd again through
            // showAdIfAvailable.
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        };

        AdRequest request = createAdRequest();
        // The ad is loaded against the application context in portrait orientation, so no activity
        // is needed to load it.
        AppOpenAd.load(this.application, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        // Requires both a held ad and a load less than four hours old.
        return this.appOpenAd != null && wasLoadedRecently();
    }

    public void setListener(AdShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared whichever activity is destroyed, so no ad can be shown until another activity
        // starts or resumes.
        this.currentActivity = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        this.currentActivity = activity;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // On each foreground start the show attempt runs before the interstitial request.
        showAdIfAvailable();
        timber.log.Timber.d("application on start");

        if (RemoteConfig.isAdmobInterstitialEnabled()) {
            timber.log.Timber.d("setup admob interstitial");
            AdManager.getInstance().requestInterstitial();
        }
    }

    public void showAdIfAvailable() {
        // Any failed condition falls through to loadAd, which itself does nothing when ads are
        // disabled, the user is premium or a fresh ad is held; so a stale or missing ad is
        // refreshed for the next start.
        if (!RemoteConfig.isAdmobAppOpenEnabled() || AppFlags.isPremium() ||
                !(this.currentActivity instanceof MainActivity) || isShowingAd || !isAdAvailable()) {
            timber.log.Timber.d("Can not show ad.");
            this.loadAd();
            return;
        }

        timber.log.Timber.d("Will show ad.");

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // The shown ad is released and a replacement requested; then the listener is
                // notified and AdManager's timers are reset.
                AppOpenManager.this.appOpenAd = null;
                isShowingAd = false;
                AppOpenManager.this.loadAd();
                if (listener != null) listener.onAdClosed();
                AdManager.getInstance().resetAdTimers();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // The broken ad is dropped and the listener released, as on dismissal.
                AppOpenManager.this.appOpenAd = null;
                AppOpenManager.this.loadAd();
                if (listener != null) listener.onAdClosed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Set only once the ad is on screen; until then isShowingAd stays false.
                isShowingAd = true;
            }
        };

        // The listener hears onAdWillShow before the callback is attached and show is called.
        if (listener != null) listener.onAdWillShow();
        // The callback is attached before show so that no full-screen event is missed.
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        AdInitializer.startDecision();
        appOpenAd.show(this.currentActivity);
        // Timers are reset when the ad is shown as well as when it is dismissed.
        AdManager.getInstance().resetAdTimers();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }
}
