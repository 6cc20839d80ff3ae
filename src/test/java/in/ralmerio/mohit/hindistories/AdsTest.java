package in.ralmerio.mohit.hindistories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.browser.customtabs.CustomTabsIntent;

import com.android.billingclient.api.c_2;
import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.sdk.InMobiSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.telemetry.Sdk;
import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.Fragments.BookmarksFragment;
import in.ralmerio.mohit.hindistories.Fragments.ProgressReportFragment;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.ads.AppOpenManager;
import in.ralmerio.mohit.hindistories.util.AdManager;
import in.ralmerio.mohit.hindistories.util.AppFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Ads, upgrade and the decision SDK, each from the app's start. Ad networks have no fill and
 * billing holds no purchase unless a test says otherwise; each test has a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The product id the tests record purchases for; AdRulesTest uses it too.
     */
    static final String PREMIUM = "com.example.bhagwadgita.premium";
    /**
     * Four hours in milliseconds: 4 * 3,600,000 = 14,400,000.
     */
    private static final long FOUR_HOURS = 4 * 3600000L;

    private ActivityController<MainActivity> controller;
    /**
     * Counts the close callbacks of shown interstitials across one test.
     */
    private int closed;

    private MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // Built from the launcher intent so the activity starts as from the home screen; setup()
        // runs create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Runs the work posted during the start before the test looks at the screen.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The app goes to the background and comes back. */
    private void foreground() {
        controller.pause().stop();
        // One second of main-looper time passes while the app is stopped, before it comes back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Chapter 1's first story, a word tapped past the free lookups: the upgrade sheet. */
    private static Dialog upgradeSheet(MainActivity activity) throws InterruptedException {
        // Threshold 0: the very first tap is already past the free lookups.
        FirebaseRemoteConfig.setTestValue("feedback_threshold", "0");
        Spanned para = LookupTest.openStory(activity);
        para.getSpans(0, para.length(), ClickableSpan.class)[0].onClick(null);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** Records the visibility changes of a view while it is attached. */
    private static List<Integer> visibilities(final ViewGroup view) {
        final List<Integer> seen = new ArrayList<>();
        // A child hears onVisibilityChanged for its ancestors as well, so only changes of the
        // given view itself are kept.
        view.addView(new View(view.getContext()) {
            @Override
            protected void onVisibilityChanged(View changed, int visibility) {
                if (changed == view) {
                    seen.add(visibility);
                }
            }
        });
        return seen;
    }

    /** One tick of AdManager's pacing timer, run here instead of waiting for the timer's thread. */
    private static void tick() throws Exception {
        // The task factory is private; running one task directly makes a tick happen exactly when
        // the test wants it.
        Method task = AdManager.class.getDeclaredMethod("createTimerTask");
        task.setAccessible(true);
        ((TimerTask) task.invoke(AdManager.getInstance())).run();
    }

    /** An action between screens; a shown interstitial closes once its 1.5 s dialog is over. */
    private boolean interstitial() {
        boolean shown = AdManager.getInstance().tryShowInterstitial(() -> closed++, controller.get());
        // 1.5 s of main-looper time lets a shown dialog end and its close callback run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return shown;
    }

    @Test
    @Config(instrumentedPackages = "sandbox.ads.banner")
    public void bannerFallsThroughToTheFallbackImage() {
        MainActivity activity = start();
        ViewGroup area = activity.findViewById(R.id.adView);
        // AdMob failed, InMobi failed and collapsed the area, Appodeal failed: the fallback shows
        assertTrue(area.getChildAt(0) instanceof InMobiBanner);
        // Height 0 means InMobi collapsed the area when it failed.
        assertEquals(0, area.getLayoutParams().height);
        View fallback = activity.findViewById(R.id.quiz_banner);
        assertEquals(View.VISIBLE, fallback.getVisibility());

        fallback.performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/quiz", tab.getDataString());
        // The session extra shows the link opened as a Custom Tab rather than as a plain view
        // intent.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.ads.interstitial")
    public void interstitialShowsBetweenScreens() throws Exception {
        MobileAds.setFill(true);
        MainActivity activity = start();
        // an AdMob interstitial is loaded, but before the first tick the screen opens at once
        ScreensTest.drawer(activity, R.id.nav_bookmarks);
        assertTrue(ScreensTest.top(activity) instanceof BookmarksFragment);

        tick();
        ScreensTest.drawer(activity, R.id.nav_progress_report);
        // After the tick the interstitial's dialog is up, and the screen change waits behind it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ScreensTest.top(activity) instanceof BookmarksFragment);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(ScreensTest.top(activity) instanceof ProgressReportFragment);

        // pacing starts again: the next screen opens at once
        ScreensTest.drawer(activity, R.id.nav_bookmarks);
        assertTrue(ScreensTest.top(activity) instanceof BookmarksFragment);
    }

    @Test
    @Config(instrumentedPackages = "sandbox.ads.appopen")
    public void appOpenAdShowsWhenTheAppComesBack() {
        MobileAds.setFill(true);
        // the first start has no ad yet: it requests one
        List<Integer> banner = visibilities(start().findViewById(R.id.adView));
        // Empty: the first start changed the banner's visibility not at all.
        assertTrue(banner.isEmpty());

        // the banner hides while the ad shows and comes back when it closes
        foreground();
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), banner);
        // a new ad was requested after the close
        foreground();
        // Four changes, a second GONE and VISIBLE pair, so the ad requested after the first close
        // was shown.
        assertEquals(4, banner.size());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.ads.reward")
    public void rewardedVideoUnlocksLookups() throws Exception {
        Appodeal.setFill(true);
        Dialog sheet = upgradeSheet(start());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.reward_layout).getVisibility());

        sheet.findViewById(R.id.reward_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppFlags.isRewardUnlocked());
        assertEquals("Thanks for watching! Word lookups are unlocked.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.ads.upgrade")
    public void upgradeRunsThePurchaseFlow() throws Exception {
        MainActivity activity = start();
        assertFalse(AppFlags.isPremium());
        Dialog sheet = upgradeSheet(activity);
        // no rewarded video loaded: none offered
        assertEquals(View.GONE, sheet.findViewById(R.id.reward_layout).getVisibility());
        sheet.findViewById(R.id.upgrade_button).performClick();
        assertEquals(activity.getString(R.string.error_while_purchasing), ShadowToast.getTextOfLatestToast());
        assertFalse(AppFlags.isPremium());

        ScreensTest.drawer(activity, R.id.nav_upgrade);
        c_2.setPurchase(PREMIUM, 1);
        activity.findViewById(R.id.purchasePremium).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppFlags.isPremium());
        assertEquals(activity.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
        // the screen is made again without ads
        MainActivity again = controller.get();
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.adView)).getChildCount());
        assertFalse(((NavigationView) again.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_upgrade).isVisible());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.ads.decision", application = WithDecisionServer.class)
    public void adLoadedSendsADecision() throws Exception {
        // the app's start initialised the SDK against the stand-in server
        for (int i = 0; i < 500 && Sdk.AdsProduct.checkAvailability().getCode() != 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, Sdk.AdsProduct.checkAvailability().getCode());

        MobileAds.setFill(true);
        start();
        // The server records what it receives from its own thread, so the list is polled, again
        // for up to 10 s.
        List<org.json.JSONObject> received = WithDecisionServer.server.received();
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("ads", received.get(0).getJSONObject("sdk").getJSONObject("android").getString("product"));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.ads.bannerrules")
    public void bannerChainStopsAtAFillAndNeverForPremium() {
        // a network that fills stops the chain
        MobileAds.setFill(true);
        ViewGroup area = start().findViewById(R.id.adView);
        assertTrue(area.getChildAt(0) instanceof AdView);
        MobileAds.setFill(false);
        InMobiSdk.setFill(true);
        area = start().findViewById(R.id.adView);
        assertTrue(area.getChildAt(0) instanceof InMobiBanner);
        // InMobi's banner takes the full width of the area.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, area.getLayoutParams().width);
        assertEquals(View.GONE, controller.get().findViewById(R.id.quiz_banner).getVisibility());

        // offline, no fallback image
        InMobiSdk.setFill(false);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the fallback image stays hidden.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(View.GONE, start().findViewById(R.id.quiz_banner).getVisibility());

        // banner switched off, or a premium user: collapsed, no request
        FirebaseRemoteConfig.setTestValue("sba_enabled", "false");
        area = start().findViewById(R.id.adView);
        assertEquals(0, area.getChildCount());
        assertEquals(0, area.getLayoutParams().height);
        // Null restores the default before the premium case is checked.
        FirebaseRemoteConfig.setTestValue("sba_enabled", null);
        c_2.setPurchase(PREMIUM, 1);
        area = start().findViewById(R.id.adView);
        assertEquals(0, area.getChildCount());
        assertEquals(0, area.getLayoutParams().height);
    }

    /** Dates the app's app-open ad as loaded the given time ago. */
    private static void loadedAgo(long millis) throws Exception {
        // Both fields are private; appOpenManager is static on MainApplication, hence get(null).
        Field manager = MainApplication.class.getDeclaredField("appOpenManager");
        Field loadTime = AppOpenManager.class.getDeclaredField("loadTime");
        manager.setAccessible(true);
        loadTime.setAccessible(true);
        loadTime.setLong(manager.get(null), new Date().getTime() - millis);
    }

    @Test
    @Config(instrumentedPackages = "sandbox.ads.fresh")
    public void appOpenAdKeepsFourHoursAndNeverForPremium() throws Exception {
        MobileAds.setFill(true);
        List<Integer> banner = visibilities(start().findViewById(R.id.adView));
        // One minute short of four hours is still fresh, so the ad shows: one GONE and VISIBLE
        // pair.
        loadedAgo(FOUR_HOURS - 60000);
        foreground();
        assertEquals(2, banner.size());
        // a stale ad is not shown: a new one is requested, and shown next time
        loadedAgo(FOUR_HOURS);
        foreground();
        assertEquals(2, banner.size());
        foreground();
        assertEquals(4, banner.size());

        // a premium user sees none, though a fresh ad is held
        c_2.setPurchase(PREMIUM, 1);
        // Premium is set through the purchase flow; then the banner is watched afresh.
        controller.get().launchPurchaseFlow();
        ShadowLooper.idleMainLooper();
        banner = visibilities(controller.get().findViewById(R.id.adView));
        foreground();
        assertTrue(banner.isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.ads.pacing")
    public void interstitialPacing() throws Exception {
        start();
        Appodeal.setFill(true);
        // the counter starts at the minimum of actions, but nothing shows before the first tick
        assertFalse(interstitial());
        tick();
        // The first shown ad; once its dialog ends, closed goes to 1.
        assertTrue(interstitial());
        assertEquals(1, closed);

        // a dismiss resets the counter and the timer: three actions after a tick
        tick();
        assertFalse(interstitial());
        assertFalse(interstitial());
        assertTrue(interstitial());
        assertEquals(2, closed);
        // without a tick, no count of actions is enough
        for (int i = 0; i < 4; i++) {
            assertFalse(interstitial());
        }
        tick();
        assertTrue(interstitial());

        // a rewarded video resets them too
        tick();
        interstitial();
        interstitial();
        // A rewarded video counts like a dismiss, so after the next tick three actions are needed
        // again.
        AdManager.getInstance().showRewardedAd();
        tick();
        assertFalse(interstitial());
        assertFalse(interstitial());
        assertTrue(interstitial());

        // with no ad loaded nothing shows; an InMobi ad alone is enough
        Appodeal.setFill(false);
        tick();
        for (int i = 0; i < 4; i++) {
            assertFalse(interstitial());
        }
        InMobiSdk.setFill(true);
        // An explicit request loads from InMobi while Appodeal has no fill.
        AdManager.getInstance().requestInterstitial();
        assertTrue(interstitial());
        // Five closes, from the shows asserted true above, one each.
        assertEquals(5, closed);
    }
}
