/*
 * Connects to the Android billing client library, looks up the premium in-app product and keeps
 * the premium flag in AppFlags in line with owned purchases, reporting to a weakly held
 * BillingCallback. startBillingConnection must run first: its connection listener fills skuDetails
 * and queries existing purchases, and only after that can launchPurchaseFlow start. The i_2 method
 * a sends each purchase to handlePurchase. A matching purchase sets premium, notifies the
 * callback, and shows a toast and recreates the current activity on the main thread.
 */
package in.ralmerio.mohit.hindistories.i;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.i_2;
import com.android.billingclient.api.j;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.ads.ActivityProvider;
import in.ralmerio.mohit.hindistories.util.AppFlags;
import in.ralmerio.mohit.hindistories.util.Analytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BillingManager implements i_2 {

    /**
     * Null before startBillingConnection and again after the connection listener's b() runs.
     * queryInAppPurchases and launchPurchaseFlow both check for null.
     */
    private c_2 billingClient;
    /**
     * Set by the e query callback in startBillingConnection. launchPurchaseFlow uses only its
     * first element.
     */
    private List<SkuDetails> skuDetails;
    private WeakReference<ActivityProvider> activityRef;
    private WeakReference<BillingCallback> listenerRef;

    public BillingManager(ActivityProvider activityProvider, BillingCallback listener) {
        activityRef = new WeakReference<>(activityProvider);
        listenerRef = new WeakReference<>(listener);
    }

    private void queryInAppPurchases() {
        if (billingClient == null) return;

        billingClient.d("inapp",
                (billingResult, purchasesList) -> onPurchasesQueried(billingResult, purchasesList));
    }

    private Activity getCurrentActivity() {
        if (activityRef.get() != null) {
            return activityRef.get().getActivity();
        }
        return null;
    }

    /**
     * Only the first purchase in the list decides premium: an empty list gives false, and so does
     * a first purchase whose b() is 2. The result is logged as the premium user property before
     * the callback is told.
     */
    private void onPurchasesQueried(g_2 result, List<Purchase> purchasesList) {
        // purchase state 2 means the purchase is still pending
        boolean premium = purchasesList.size() > 0
                && purchasesList.get(0).b() != 2;
        AppFlags.setPremium(premium);
        Analytics.logUserProperty("premium", Boolean.toString(AppFlags.isPremium()));
        notifyPremiumChanged();
    }

    /**
     * Does nothing when the activity provider or its activity is gone.
     */
    private void showPurchaseSuccess() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Toast toastDisplay = Toast.makeText(activity, R.string.purchase_successful, Toast.LENGTH_LONG);
            toastDisplay.show();
            activity.recreate();
        }
    }

    private void notifyPurchaseError(int messageId) {
        if (listenerRef.get() != null) {
            listenerRef.get().onPurchaseError(messageId);
        }
    }

    private void notifyPremiumChanged() {
        if (listenerRef.get() != null) {
            listenerRef.get().onPremiumChanged();
        }
    }

    @Override
    public void a(g_2 billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.b();
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == 1) {
            notifyPurchaseError(R.string.error_while_purchasing);
        } else {
            // Handle any other error codes.
            notifyPurchaseError(R.string.error_while_purchasing);
        }
    }

    /**
     * Only a purchase whose b() is 1 and whose e() contains the premium product id counts; all
     * others are ignored.
     */
    void handlePurchase(Purchase purchase) {
        // purchase state 1 means purchased
        if (purchase.b() == 1) {
            if (purchase.e().contains("com.example.bhagwadgita.premium")) {
                AppFlags.setPremium(true);
                notifyPremiumChanged();
                // show success message
                Handler mainLooper = new Handler(Looper.getMainLooper());
                mainLooper.post(() -> showPurchaseSuccess());

                // When f() is false, an a_2 built from the purchase's c() value is sent through
                // billingClient.a, and a() of the reply is logged.
                if (!purchase.f()) {
                    a_2.a_3 acknowledgeParams = a_2.b();
                    acknowledgeParams.b(purchase.c());
                    a_2 acknowledgeParamsObject = acknowledgeParams.a();

                    billingClient.a(acknowledgeParamsObject, result -> timber.log.Timber.d("Purchase acknowledge result: %s", result.a()));
                }
            }
        }
    }


    /**
     * Reports generic_error_message until the product query has filled skuDetails, and whenever
     * the client or the activity provider is gone.
     */
    public void launchPurchaseFlow() {
        if (skuDetails == null || skuDetails.size() <= 0
                || billingClient == null
                || activityRef.get() == null) {
            notifyPurchaseError(R.string.generic_error_message);
            return;
        }

        f_2.a_2 billingFlowParams = f_2.b();
        billingFlowParams.b(skuDetails.get(0));
        f_2 params = billingFlowParams.a();

        g_2 responseCode = billingClient.b(activityRef.get().getActivity(), params);

        // A non-zero b() from the launch call is also reported as generic_error_message.
        if (responseCode.b() != 0) {
            // handle unknown error
            notifyPurchaseError(R.string.generic_error_message);
        }
    }

    public void startBillingConnection(Context context) {
        // The client is built with this object registered through c(this), before f starts the
        // connection with the listener below.
        c_2.a_2 builder = c_2.c(context);
        builder.c(this);
        builder.b();
        billingClient = builder.a();

        e_2 billingClientStateListener = new e_2() {

            private void storeSkuDetails(g_2 result, List<SkuDetails> skuDetailsList) {
                skuDetails = skuDetailsList;
            }

            @Override
            public void a(g_2 billingResult) {
                // On a b() of 0, both the product query and the purchase query start. Their
                // replies are handled in storeSkuDetails and onPurchasesQueried.
                if (billingResult.b() == 0) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("com.example.bhagwadgita.premium");
                    j.a_2 params = j.c();
                    params.b(skuList);
                    params.c("inapp");
                    billingClient.e(params.a(),
                            (billingResult1, skuDetailsList) -> storeSkuDetails(billingResult1, skuDetailsList));

                    queryInAppPurchases();
                }
            }

            @Override
            public void b() {
                // With the client cleared, queryInAppPurchases and launchPurchaseFlow stop using
                // it until startBillingConnection runs again.
                billingClient = null;
                Analytics.logSelectContent("Billing Client Service Disconnected");
            }
        };

        billingClient.f(billingClientStateListener);

    }
}
