package in.ralmerio.mohit.hindistories.util;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.f.OnCompleteListener;
import in.ralmerio.mohit.hindistories.h.OtherApp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Typed reads of Firebase Remote Config. Values come from res/xml/remote_config_defaults until a
 * fetch activates newer ones.
 */
public class RemoteConfig {
    private static boolean defaultsSet = false;
    private static WeakReference<OnCompleteListener> mainScreen;

    /**
     * Getters can run before setupRemoteConfig (AdManager is built while the ads start), so the
     * in-app defaults are set on first use.
     */
    private static FirebaseRemoteConfig config() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        if (!defaultsSet) {
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            defaultsSet = true;
        }
        return remoteConfig;
    }

    /**
     * Fetches and activates the server values; the main screen, if still there, is told when the
     * fetch completes, whatever its result.
     */
    public static void setupRemoteConfig() {
        config().fetchAndActivate().addOnCompleteListener(task -> {
            OnCompleteListener screen = mainScreen != null ? mainScreen.get() : null;
            if (screen != null) {
                screen.onComplete();
            }
        });
    }

    public static void setMainScreen(WeakReference<OnCompleteListener> screen) {
        mainScreen = screen;
    }

    /**
     * Parses the "other_apps" JSON list in its own order, so the same value always gives the same
     * positions. Entries up to a malformed one are kept.
     */
    public static List<OtherApp> getOtherApps() {
        List<OtherApp> otherApps = new ArrayList<>();
        try {
            JSONArray apps = new JSONArray(config().getString("other_apps"));
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                otherApps.add(new OtherApp(app.optString("name", null), app.optString("title", null),
                        app.optString("url", null), app.optString("playStoreId", null),
                        app.optString("iconUrl", null), app.optBoolean("customTab"), app.optBoolean("ownApp")));
            }
        } catch (JSONException e) {
            Timber.e(e, "other apps could not be parsed");
        }
        return otherApps;
    }

    public static boolean isSbaEnabled() {
        return config().getBoolean("sba_enabled");
    }

    public static boolean isAdmobBannerEnabled() {
        return config().getBoolean("admob_banner_enabled");
    }

    public static boolean isAdmobInterstitialEnabled() {
        return config().getBoolean("admob_interstitial_enabled");
    }

    public static boolean isAdmobAppOpenEnabled() {
        return config().getBoolean("admob_app_open_enabled");
    }

    public static boolean isGamezopEnabled() {
        return config().getBoolean("gamezop_enabled");
    }

    public static String getAdmobBannerId() {
        return config().getString("admob_banner_id");
    }

    public static String getAdmobInterstitialId() {
        return config().getString("admob_interstitial_id");
    }

    public static long getFirstInterstitialWaitMillis() {
        return config().getLong("first_interstitial_wait_millis");
    }

    public static long getInterstitialRefreshMillis() {
        return config().getLong("interstitial_refresh_millis");
    }

    public static long getMinActions() {
        return config().getLong("min_actions");
    }

    public static long getMinOafCount() {
        return config().getLong("min_oaf_count");
    }

    public static long getFeedbackThreshold() {
        return config().getLong("feedback_threshold");
    }

    public static String getGamezopUrl() {
        return config().getString("gamezop_url");
    }

    public static String getOneClickUrl() {
        return config().getString("one_click_url");
    }

    public static String getFallbackImageUrl() {
        return config().getString("fallback_image_url");
    }

    public static String getFallbackAdUrl() {
        return config().getString("fallback_ad_url");
    }

    public static String getAtkKey() {
        return config().getString("atk_key");
    }

    public static String getGakKey() {
        return config().getString("gak_key");
    }
}
