/*
 * A process-wide singleton that decides when interstitial ads are shown and plays rewarded videos,
 * using AdMob, Appodeal and InMobi. A Timer tick sets timerReady, and each tryShowInterstitial
 * call adds one to a counter. An interstitial is shown only when a tick has come, the counter has
 * reached RemoteConfig's minimum, one network has an ad loaded, and the first tick has passed.
 * Showing an ad clears timerReady and the counter; a click or dismissal also restarts the timer,
 * so a full refresh period must pass again. The AdMob and InMobi load paths only log until
 * markAdmobInitialized is called and onInitializationComplete succeeds. Without
 * setActivityProvider, no AdMob or InMobi unit can be created and no Appodeal ad shown.
 */
package in.ralmerio.mohit.hindistories.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.SdkInitializationListener;

import timber.log.Timber;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.ads.ActivityProvider;
import in.ralmerio.mohit.hindistories.ads.InterstitialEventForwarder;
import in.ralmerio.mohit.hindistories.ads.InterstitialEventHandler;
import in.ralmerio.mohit.hindistories.f.OnAdClosedListener;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdManager implements SdkInitializationListener, InterstitialEventHandler {
    /**
     * Static and volatile because the Timer's background thread sets it on each tick. It is
     * cleared whenever the counter is reset.
     */
    private static volatile boolean timerReady = true;
    private Timer cooldownTimer;
    /**
     * Raised by every tryShowInterstitial call and zeroed by resetCounter.
     */
    private long interstitialCounter;
    private volatile boolean inCooldown = true; // no ad is shown before the first timer tick


    private InterstitialAd admobInterstitial;
    private InMobiInterstitial inmobiInterstitial;
    private OnAdClosedListener adClosedListener;

    private WeakReference<ActivityProvider> activityRef;

    private boolean admobInitialized = false;
    private boolean inmobiInitialized = false;

    /**
     * Reuses an existing InMobi interstitial. Otherwise it builds one, but only after
     * onInitializationComplete has succeeded and while an activity is available.
     */
    private void loadInMobiInterstitial() {
        if(inmobiInterstitial != null) {
            Timber.d("request inmobi interstitial");
            inmobiInterstitial.load();
            return;
        }

        if (inmobiInitialized) {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                inmobiInterstitial = new InMobiInterstitial(activity, 1615346303482L, new InterstitialEventForwarder(this));
                inmobiInterstitial.load();
            } else {
                Timber.d("Activity is null, could not request inmobi interstitial");
            }
        } else {
            Timber.d("Inmobi is not initialized yet, could not load interstitial");
        }
    }

    private void onRewardedAdInteraction() {
        restartTimer();
        resetCounter();
    }

    private void resetCounter() {
        timerReady = false;
        interstitialCounter = 0;
    }

    /**
     * A cancelled java.util.Timer cannot take new tasks, so a fresh Timer is created. Its first
     * tick comes a full refresh interval later, not after the first-wait delay.
     */
    private void restartTimer() {
        Timber.d("restart timer");
        timerReady = false;
        cooldownTimer.cancel();
        cooldownTimer = new Timer();
        TimerTask timerTask = createTimerTask();
        cooldownTimer.scheduleAtFixedRate(timerTask, RemoteConfig.getInterstitialRefreshMillis(), RemoteConfig.getInterstitialRefreshMillis());
    }

    /**
     * Example with getMinActions() of 3: after a reset, the counter reaches 3 on the third
     * tryShowInterstitial call. That call, or a later one, passes once the next tick has set
     * timerReady.
     */
    private boolean shouldShowInterstitial() {

        return timerReady && interstitialCounter >= RemoteConfig.getMinActions();
    }

    private void handleInterstitialClick() {
        restartTimer();
        resetCounter();
    }

    /**
     * Runs for a dismissed AdMob, Appodeal or InMobi interstitial. It starts a new cooldown, tells
     * the listener stored by tryShowInterstitial, then preloads the next AdMob ad.
     */
    private void onInterstitialDismissed() {
        restartTimer();
        resetCounter();
        if(adClosedListener != null) adClosedListener.onAdClosed();
        requestInterstitial();
    }

    /**
     * Tries AdMob first, then Appodeal, then InMobi, and shows at most one. The counter is reset
     * even when none was ready.
     */
    private void showLoadedInterstitial() {
        if (admobInterstitial != null && admobInterstitial.isLoaded()) {
            AdInitializer.startDecision();
            admobInterstitial.show();
        } else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                Appodeal.show(activity, Appodeal.INTERSTITIAL);
            } else {
                Timber.e("Activity is null, could not show Appodeal interstitial");
            }
        } else if (inmobiInterstitial != null
                && inmobiInterstitial.isReady()) {
            inmobiInterstitial.show();
        }

        resetCounter();
    }

    private Activity getCurrentActivity() {

        ActivityProvider provider = activityRef != null ? activityRef.get() : null;
        if (provider != null) {
            return provider.getActivity();
        }
        return null;
    }

    private ProgressDialog createLoadingDialog(androidx.appcompat.app.AppCompatActivity activity) {
        Timber.d("get ad loading dialog");

        ProgressDialog progress = new ProgressDialog(activity);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setTitle("Showing Ad");
        progress.setMessage("Loading Ad. Please wait...");
        progress.setIndeterminate(true);
        progress.setCanceledOnTouchOutside(false);
        progress.setCancelable(false);

        return progress;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, when the JVM initializes
     * this nested class.
     */
    private static class InstanceHolder {
        private static final AdManager INSTANCE = new AdManager();
    }

    public static synchronized AdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs on the Timer's own thread. Each tick makes an interstitial eligible again, and nothing
     * sets inCooldown back to true.
     */
    private TimerTask createTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                timerReady = true;
                inCooldown = false;
            }
        };
    }

    /**
     * The first tick waits getFirstInterstitialWaitMillis; later ticks come every
     * getInterstitialRefreshMillis.
     */
    private AdManager() {
        TimerTask timerTask = createTimerTask();
        // counts user actions; starts at the minimum so an interstitial can be requested right away
        interstitialCounter = RemoteConfig.getMinActions();
        cooldownTimer = new Timer();
        cooldownTimer.scheduleAtFixedRate(timerTask, RemoteConfig.getFirstInterstitialWaitMillis(), RemoteConfig.getInterstitialRefreshMillis());
        if (shouldShowInterstitial()) {
            Timber.d("request new interstitial");
            requestInterstitial();
        }
    }

    /**
     * Reached from onRewardedVideoFinished. The toast uses the application context, so it does not
     * depend on a current activity.
     */
    private void grantRewardAndNotify() {
        String rewardMessage = AppContext.getAppContext().getResources().getString(R.string.successful_rewarded_video_completion);
        Toast.makeText(AppContext.getAppContext(), rewardMessage, Toast.LENGTH_SHORT).show();
        AppFlags.setRewardUnlocked(true);

        onRewardedAdInteraction();
    }

    /**
     * Builds a new AdMob unit only when an activity is available and no loaded ad would be
     * discarded. requestAd decides whether loading starts at once, and a failed load falls back to
     * InMobi. The final log line also runs when no activity is available.
     */
    private void setupAdmobInterstitial(boolean requestAd) {
        Timber.d("setup admob interstitial ad unit");
        Activity activity = getCurrentActivity();
        if (activity != null) {
            if (admobInterstitial == null || !admobInterstitial.isLoaded()) {
                admobInterstitial = new InterstitialAd(activity);
                admobInterstitial.setAdUnitId(RemoteConfig.getAdmobInterstitialId());

                admobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        handleInterstitialClick();
                        Timber.d("admob interstitial clicked");
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        onInterstitialDismissed();
                        Timber.d("admob interstitial closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        loadInMobiInterstitial();
                        Timber.d("admob interstitial failed to load %s", loadAdError.getMessage());
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Timber.d("admob interstitial loaded");
                    }
                });

                if (requestAd) {
                    admobInterstitial.loadAd(new AdRequest.Builder().build());
                }
                return;
            }
        }
        Timber.d("admob interstitial ad unit is already setup, return");
    }


    /**
     * An existing unit is reloaded only when it is neither loaded nor loading, which avoids
     * duplicate requests. Before markAdmobInitialized, no unit is created.
     */
    private void requestAdmobInterstitial() {
        Timber.d("request Admob Interstitial");
        if (admobInterstitial != null) {
            if (!admobInterstitial.isLoaded() && !admobInterstitial.isLoading()) {
                Timber.d("Load admob interstitial");
                admobInterstitial.loadAd(new AdRequest.Builder().build());
            } else {
                Timber.d("admob interstitial is either already loaded or loading");
            }
        } else if (admobInitialized) {
            Timber.d("request Admob Interstitial after init");
            setupAdmobInterstitial(true);
        } else {
            Timber.e("Admob is not initialized, could not load interstitial");
        }
    }

    /**
     * Only the AdMob path is requested here. InMobi is loaded only as the fallback when an AdMob
     * load fails.
     */
    public void requestInterstitial() {
        requestAdmobInterstitial();
    }

    public void resetAdTimers() {
        restartTimer();
        resetCounter();
    }

    /**
     * Stored weakly so a finished activity is not kept alive. A new provider affects later unit
     * creation and Appodeal shows.
     */
    public void setActivityProvider(ActivityProvider activityProvider) {
        activityRef = new WeakReference<>(activityProvider);
    }

    public void markAdmobInitialized() {
        Timber.d("setup Admob init status");
        admobInitialized = true;
    }

    public void registerAppodealInterstitialCallbacks() {
        InterstitialCallbacks managerAdCallback = new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {
                Timber.d("appodeal interstitial loaded");
            }

            @Override
            public void onInterstitialFailedToLoad() {
                Timber.d("appodeal interstitial failed to load");
            }

            @Override
            public void onInterstitialShown() {
                Timber.d("appodeal interstitial shown");
            }

            @Override
            public void onInterstitialShowFailed() {
                Timber.d("appodeal interstitial show failed");
            }

            @Override
            public void onInterstitialClicked() {
                Timber.d("appodeal interstitial clicked");
                handleInterstitialClick();
            }

            @Override
            public void onInterstitialClosed() {
                Timber.d("appodeal interstitial closed");
                onInterstitialDismissed();
            }

            @Override
            public void onInterstitialExpired() {
                Timber.d("appodeal interstitial expired");
            }
        };

        Appodeal.setInterstitialCallbacks(managerAdCallback);
    }

    /**
     * Every rewarded show, click and close restarts the cooldown. An interstitial cannot follow
     * until a full refresh period passes and enough actions are counted.
     */
    public void registerAppodealRewardedCallbacks() {
        RewardedVideoCallbacks videoCallback = new RewardedVideoCallbacks() {
            @Override
            public void onRewardedVideoLoaded(boolean isPrecache) {
                // do nothing
            }

            @Override
            public void onRewardedVideoFailedToLoad() {
                // do nothing
            }

            @Override
            public void onRewardedVideoShown() {
                onRewardedAdInteraction();
            }

            @Override
            public void onRewardedVideoShowFailed() {
                // do nothing
            }

            @Override
            public void onRewardedVideoFinished(double amount, String name) {
                grantRewardAndNotify();
            }

            @Override
            public void onRewardedVideoClosed(boolean finished) {
                onRewardedAdInteraction();
            }

            @Override
            public void onRewardedVideoExpired() {
                // do nothing
            }

            @Override
            public void onRewardedVideoClicked() {
                onRewardedAdInteraction();
            }
        };

        Appodeal.setRewardedVideoCallbacks(videoCallback);
    }

    /**
     * Returns true when the spinner dialog is shown and an interstitial will be tried 1.5 seconds
     * later. Returns false when the counter or timer rule fails, nothing is loaded, or the first
     * tick has not come. Every call counts as one action, even one that returns false.
     */
    public boolean tryShowInterstitial(OnAdClosedListener onAdClosedListener, androidx.appcompat.app.AppCompatActivity activity) {
        interstitialCounter++;

        if (shouldShowInterstitial()) {
            // if any one of the interstitial ids is loaded
            if (!Appodeal.isLoaded(Appodeal.INTERSTITIAL)
                    && (admobInterstitial == null || !admobInterstitial.isLoaded())
                    && (inmobiInterstitial == null || !inmobiInterstitial.isReady())) {
                return false;
            }

            // The listener is stored only on this path, which actually tries a show, so any
            // earlier listener is replaced.
            if (!inCooldown) {
                adClosedListener = onAdClosedListener;
                ProgressDialog loadingDialog = createLoadingDialog(activity);
                CountDownTimer timerDisplay = new CountDownTimer(1500, 1500) {
                    public void onTick(long millisUntilFinished) {
                        // do nothing
                    }

                    // Both branches try the show. The dialog cannot be cancelled by the user, so
                    // this is the only place that dismisses it.
                    public void onFinish() {
                        if (loadingDialog.isShowing()) {
                            showLoadedInterstitial();
                            loadingDialog.dismiss();
                        } else {
                            showLoadedInterstitial();
                        }
                    }
                };

                timerDisplay.start();
                loadingDialog.show();
                return true;
            }
        }

        return false;
    }

    /**
     * Does nothing when no Appodeal rewarded video is loaded; isRewardedAdLoaded gives the same
     * check to callers.
     */
    public void showRewardedAd() {
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
            } else {
                Timber.e("Activity is null, could not show Appodeal Rewarded Ad");
            }
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        Timber.d("inmobi interstitial failed");
    }

    @Override
    public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        Timber.d("inmobi interstitial clicked");
        handleInterstitialClick();
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        Timber.d("inmobi interstitial ad dismissed");
        onInterstitialDismissed();
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        Timber.d("inmobi interstitial loaded");
    }

    /**
     * A non-null error leaves inmobiInitialized false, so loadInMobiInterstitial keeps only
     * logging.
     */
    @Override
    public void onInitializationComplete(Error error) {
        if(error != null) {
            Timber.d("inmobi init failed");
        } else {
            Timber.d("inmobi init completed");
            inmobiInitialized = true;
        }
    }

    /**
     * With the references dropped, the next request builds new units, and an old unit's later
     * dismissal no longer reaches the previous listener.
     */
    public void destroyInterstitials() {
        Timber.d("destroy interstitial ads");
        admobInterstitial = null;
        inmobiInterstitial = null;
        adClosedListener = null;
    }

    /**
     * Cancels the timer so no tick sets timerReady again. Any later restartTimer call, such as
     * from resetAdTimers or an ad interaction, schedules ticks once more.
     */
    public void disableInterstitials() {
        Timber.d("disable interstitial ads");
        cooldownTimer.cancel();
        resetCounter();
    }

    public boolean isRewardedAdLoaded() {
        return Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);
    }
}
