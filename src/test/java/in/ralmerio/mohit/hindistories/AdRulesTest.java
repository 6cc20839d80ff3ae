package in.ralmerio.mohit.hindistories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.c_2;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.ads.ActivityProvider;
import in.ralmerio.mohit.hindistories.i.BillingCallback;
import in.ralmerio.mohit.hindistories.i.BillingManager;
import in.ralmerio.mohit.hindistories.util.AdPolicy;
import in.ralmerio.mohit.hindistories.util.AppFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Billing's purchase states and response codes, and the ad policy. Premium is set only through
 * billing, from a purchase each test records in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.ads.rules")
public class AdRulesTest {
    /**
     * Message ids passed to onPurchaseError, in order; the assertions below read them by position.
     */
    private final List<Integer> errors = new ArrayList<>();
    private final ActivityProvider screen = () -> null;
    private final BillingCallback callback = new BillingCallback() {
        @Override
        public void onPurchaseError(int messageId) {
            errors.add(messageId);
        }

        @Override
        public void onPremiumChanged() {
        }
    };

    /** Billing connected with this purchase recorded (null sku: none); its query sets premium. */
    private BillingManager connect(String sku, int state) {
        c_2.setPurchase(sku, state);
        BillingManager billing = new BillingManager(screen, callback);
        billing.startBillingConnection(RuntimeEnvironment.getApplication());
        return billing;
    }

    @Test
    public void purchaseStatesAndResponseCodes() {
        // State 2 leaves premium off; only state 1 turns it on, as the flows below show.
        connect(AdsTest.PREMIUM, 2);
        assertFalse(AppFlags.isPremium());
        BillingManager billing = connect(null, 0);
        assertFalse(AppFlags.isPremium());

        // the flow ends cancelled (code 1): an error; pending: nothing; purchased: premium
        billing.launchPurchaseFlow();
        c_2.setPurchase(AdsTest.PREMIUM, 2);
        billing.launchPurchaseFlow();
        assertFalse(AppFlags.isPremium());
        c_2.setPurchase(AdsTest.PREMIUM, 1);
        billing.launchPurchaseFlow();
        assertTrue(AppFlags.isPremium());
        // Only the cancelled flow added an error; the pending and the purchased flows added none.
        assertEquals(Arrays.asList(R.string.error_while_purchasing), errors);

        // the query at start decides, whatever was set before
        connect(null, 0);
        assertFalse(AppFlags.isPremium());
        connect(AdsTest.PREMIUM, 1);
        assertTrue(AppFlags.isPremium());

        // with no connection there is no product to buy
        new BillingManager(screen, callback).launchPurchaseFlow();
        // Index 1, because the cancelled flow above added the first error and the connects since
        // added none.
        assertEquals(R.string.generic_error_message, (int) errors.get(1));
    }

    @Test
    public void adsNeedTheGamesSwitchAndNoPremium() {
        connect(null, 0);
        assertTrue(AdPolicy.isAdAllowed());
        // The games switch set to "false" blocks ads even with no premium.
        FirebaseRemoteConfig.setTestValue("gamezop_enabled", "false");
        assertFalse(AdPolicy.isAdAllowed());
        // Null removes the test value, so the next check sees the default again.
        FirebaseRemoteConfig.setTestValue("gamezop_enabled", null);
        AppFlags.setAdsEnabled(false);
        assertFalse(AdPolicy.isAdAllowed());
        AppFlags.setAdsEnabled(true);
        // With the switch and the ads flag back on, premium alone still blocks ads.
        connect(AdsTest.PREMIUM, 1);
        assertFalse(AdPolicy.isAdAllowed());
    }
}
