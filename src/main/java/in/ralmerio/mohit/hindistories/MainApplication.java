/*
 * Sets up process-wide services at app start: ad SDKs, analytics, app context, remote config, the
 * notification channel and Picasso. It counts launches to decide whether an interstitial shows at
 * start, then initializes the Mobile Ads SDK. When that finishes, it creates the app-open manager
 * if remote config allows it and the user is not premium. setAdCallback keeps the latest listener,
 * so it reaches the manager whether it is registered before or after the manager exists.
 */
package in.ralmerio.mohit.hindistories;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.ads.AdShowListener;
import in.ralmerio.mohit.hindistories.ads.AppOpenManager;
import in.ralmerio.mohit.hindistories.e.AppPreferences;
import in.ralmerio.mohit.hindistories.util.AdInitializer;
import in.ralmerio.mohit.hindistories.util.Analytics;
import in.ralmerio.mohit.hindistories.util.AppContext;
import in.ralmerio.mohit.hindistories.util.AppFlags;
import in.ralmerio.mohit.hindistories.util.RemoteConfig;

public class MainApplication extends MultiDexApplication {

    /**
     * Set true in onCreate and not changed here.
     */
    public static boolean isInForeground = false;
    /**
     * True on launches where the lifetime count plus one is a multiple of the remote minimum.
     */
    public static boolean showInterstitialOnStart;
    public static boolean launchedWithOtherApps = false;
    private static AppOpenManager appOpenManager;
    /**
     * The last registered listener, held so a manager created later still gets it.
     */
    private static AdShowListener pendingAdCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        onCreateHook();
        isInForeground = true;

        AdInitializer.initAds(this);
        Analytics.init(this);
        AppContext.setAppContext(getApplicationContext());
        // Set up before getMinOafCount is read below.
        RemoteConfig.setupRemoteConfig();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(getString(R.string.channel_id), name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        Picasso.get().setIndicatorsEnabled(false);
        final AppPreferences appPreferences = new AppPreferences(this);
        // Example: a minimum of 3 with 5 earlier launches gives (5+1) % 3 == 0, so this launch
        // shows the interstitial. A minimum of 0 makes the long remainder throw
        // ArithmeticException.
        long minCount = RemoteConfig.getMinOafCount();
        if ((appPreferences.getLifeLaunchCount() + 1) % minCount == 0) {
            showInterstitialOnStart = true;
        }
        // Incremented after the test, which is why the test adds one for this launch.
        appPreferences.incrementLifeLaunchCount();
        appPreferences.incrementLaunchCount();
        initializeAdMob();
    }

    private void onCreateHook() {
    }

    private void initializeAdMob() {
        Timber.d("initialize Admob");
        // The callback runs when initialization completes, which can be after fragments have
        // registered listeners.
        MobileAds.initialize(this, this::onAdMobInitialized);
        // Mutes ad audio for the whole app.
        MobileAds.setAppMuted(true);
    }

    private void onAdMobInitialized(InitializationStatus initializationStatus) {
        Timber.d("on initialize Admob complete");
        // The flags are checked at completion time, not at startup.
        if (!RemoteConfig.isAdmobAppOpenEnabled() || AppFlags.isPremium()) {return;}
        appOpenManager = new AppOpenManager(this);
        appOpenManager.setListener(pendingAdCallback);
    }

    /**
     * A null argument clears the listener here and on any existing manager.
     */
    public static void setAdCallback(AdShowListener callback) {
        pendingAdCallback = callback;
        if (appOpenManager != null) {
            appOpenManager.setListener(callback);
        }
    }
}
