/*
 * Shows a banner ad in the fragment's container through a chain of fallbacks: an adaptive AdMob
 * banner first, then a fixed 320x50 InMobi banner, then an Appodeal banner once the container is
 * collapsed, and last a local image banner that opens a link from remote config. Premium users, or
 * a remote flag turned off, get a collapsed container and no banner. The fragment registers itself
 * with MainApplication as the ad-show listener, so the container and any Appodeal banner are
 * hidden while a full-screen ad is up and restored when it closes.
 */
package in.ralmerio.mohit.hindistories.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.MainApplication;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.ads.AdShowListener;
import in.ralmerio.mohit.hindistories.util.AdInitializer;
import in.ralmerio.mohit.hindistories.util.Analytics;
import in.ralmerio.mohit.hindistories.util.AppFlags;
import in.ralmerio.mohit.hindistories.util.BrowserLauncher;
import in.ralmerio.mohit.hindistories.util.NetworkUtil;
import in.ralmerio.mohit.hindistories.util.RemoteConfig;

import java.util.Objects;

public class AdFragment extends Fragment implements AdShowListener {

    /**
     * Created in loadAdMobBanner; stays null when AdMob is skipped.
     */
    private AdView adView;
    /**
     * Found on the first fallback display; null also means the fallback analytics event has not
     * been logged yet for this view.
     */
    private ImageView fallbackBanner;
    /**
     * Holds the network banners; it is collapsed to 0x0 rather than hidden when no banner applies.
     */
    private LinearLayout adContainer;
    /**
     * Set once Appodeal reports a shown banner, and only then do onAdWillShow and onAdClosed hide
     * or re-show it; nothing here sets it back to false.
     */
    private boolean bannerShown;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ad, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a MainActivity.
        final MainActivity activity = (MainActivity) getActivity();

        // The inflated layout must contain R.id.adView as a LinearLayout.
        adContainer = Objects.requireNonNull(getView()).findViewById(R.id.adView);

        // Both conditions are needed to try any network; otherwise the container is only
        // collapsed.
        if(!AppFlags.isPremium() && RemoteConfig.isSbaEnabled()) {
            loadAdMobBanner(activity, adContainer);
        } else {
            collapseLayout(adContainer);
        }
        // MainApplication passes this on to the app-open manager if one exists, or keeps it until
        // one is created.
        MainApplication.setAdCallback(this);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Clears the registration so MainApplication stops forwarding ad events to this fragment.
        MainApplication.setAdCallback(null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Later callbacks see these as null and skip their view work.
        adView = null;
        fallbackBanner = null;
        adContainer = null;

        Timber.d("onDestroy View called, free up banner ads");
        super.onDestroyView();
    }

    /**
     * First step. Premium, a missing or finishing activity, or the AdMob flag turned off goes
     * straight to InMobi. A load failure reported to the listener does the same, while a
     * successful load calls AdInitializer.startDecision().
     */
    private void loadAdMobBanner(Activity activity, LinearLayout container) {

        if (AppFlags.isPremium() || activity == null || activity.isFinishing() || !RemoteConfig.isAdmobBannerEnabled()) {
            loadInMobiBanner(activity, container);
            return;
        }


        // Clears any earlier banner so the container holds only this one.
        container.removeAllViews();
        adView = new AdView(Objects.requireNonNull(getContext()));
        // Size and unit id are set before loadAd.
        adView.setAdSize(getAdSize(activity));
        adView.setAdUnitId(RemoteConfig.getAdmobBannerId());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdInitializer.startDecision();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                loadInMobiBanner(activity, container);
            }
        });
        container.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Second step, a 320x50 InMobi banner with a refresh interval of 60. Premium or an unusable
     * activity collapses the container and moves on to Appodeal, and so do both the fetch failure
     * and the load failure.
     */
    private void loadInMobiBanner(Activity activity, LinearLayout container) {
        if (AppFlags.isPremium() || activity == null || activity.isFinishing()) {
            collapseLayout(container);
            showAppodealBanner(activity);
            return;
        }
        container.removeAllViews();
        // InMobi banner placement id
        final InMobiBanner inMobiBanner = new InMobiBanner(activity, 0L);
        inMobiBanner.setRefreshInterval(60);
        inMobiBanner.setListener(new BannerAdEventListener() {
            @Override
            public void onAdFetchSuccessful(InMobiBanner ad, AdMetaInfo info) {
                super.onAdFetchSuccessful(ad, info);
            }

            @Override
            public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo info) {
                super.onAdLoadSucceeded(ad, info);
            }

            @Override
            public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
                super.onAdLoadFailed(ad, status);
                collapseLayout(container);
                showAppodealBanner(activity);
            }

            @Override
            public void onAdFetchFailed(InMobiBanner ad, InMobiAdRequestStatus requestStatus) {
                super.onAdFetchFailed(ad, requestStatus);
                collapseLayout(container);
                showAppodealBanner(activity);
            }

        });

        // Adding, sizing and loading are queued on the main looper, so they run on the UI thread
        // after the current call returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                container.addView(inMobiBanner);
                inMobiBanner.setBannerSize(320, 50);
                inMobiBanner.load();
            }
        });
    }

    /**
     * Last network step: it installs global Appodeal banner callbacks and then shows Appodeal's
     * banner view on the activity. A failure to load or show brings up the local fallback image,
     * and a load or a show hides it again.
     */
    private void showAppodealBanner(Activity activity) {
        if (activity == null || activity.isFinishing()) {return;}
        if(AppFlags.isPremium()) {
            return;
        }
        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded(int height, boolean isPrecache) {
                hideFallbackBanner();
            }

            @Override
            public void onBannerFailedToLoad() {
                showFallbackBanner(activity);
            }

            @Override
            public void onBannerShowFailed() {
                showFallbackBanner(activity);
            }

            @Override
            public void onBannerShown() {
                hideFallbackBanner();
                // Tells onAdWillShow and onAdClosed that an Appodeal banner exists to toggle.
                bannerShown = true;
            }

            @Override
            public void onBannerClicked() {}

            @Override
            public void onBannerExpired() {}
        });
        Appodeal.show(activity, Appodeal.BANNER_VIEW);
    }

    /**
     * The width in dp is pixels divided by density, minus 10. For example, 1080 px at density
     * 2.625 gives 411.4, truncated to 411, so the adaptive banner is requested for 401 dp.
     */
    private AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density) - 10;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }


    /**
     * Shows the bundled banner image and loads a remote image into it. Does nothing when offline
     * or when the view is gone.
     */
    private void showFallbackBanner(Activity activity) {
        if(!NetworkUtil.isOnline()) {return;}
        View currentView = getView();
        if (currentView == null) {return;}

        // Only the first display for each view logs the event, because fallbackBanner is null
        // until it is set below, and again after onDestroyView.
        if (fallbackBanner == null) {
            Analytics.logSelectContent("Show Fallback Banner");
        }
        final int width = 320;
        final int height = 50;
        fallbackBanner = currentView.findViewById(R.id.quiz_banner);
        fallbackBanner.setVisibility(View.VISIBLE);
        // The placeholder drawable shows until the remote image loads, resized to 320x50 pixels.
        Picasso.get().load(RemoteConfig.getFallbackImageUrl())
                .resize(width, height)
                .placeholder(R.drawable.quiz_banner)
                .into(fallbackBanner);

        fallbackBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read at click time, so the current remote value is used.
                final String url = RemoteConfig.getFallbackAdUrl();
                BrowserLauncher.openCustomTab(url, activity);
                Analytics.logSelectContent("Open URL from banner " + url);
            }
        });
    }

    private void hideFallbackBanner() {
        if (fallbackBanner != null) {
            fallbackBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Only a visible container is set to GONE, and the Appodeal banner is hidden only if it was
     * shown. getActivity() must be non-null here.
     */
    @Override
    public void onAdWillShow() {
        if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
            adContainer.setVisibility(View.GONE);
        }
        if (bannerShown) {
            Appodeal.hide(Objects.requireNonNull(getActivity()), Appodeal.BANNER_VIEW);
        }
    }

    /**
     * Reverses onAdWillShow: a GONE container becomes visible again, and a shown Appodeal banner
     * is shown again.
     */
    @Override
    public void onAdClosed() {
        if (adContainer != null && adContainer.getVisibility() == View.GONE) {
            adContainer.setVisibility(View.VISIBLE);
        }
        if (bannerShown) {
            Appodeal.show(Objects.requireNonNull(getActivity()), Appodeal.BANNER_VIEW);
        }
    }

    /**
     * Shrinks the container by replacing its layout params. Its visibility is left as it is, so
     * onAdWillShow and onAdClosed still toggle it.
     */
    private void collapseLayout(LinearLayout linearLayout) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
        linearLayout.setLayoutParams(lp);
    }
}
