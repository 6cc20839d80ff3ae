/*
 * BillingManager reports purchase errors as string resource ids, and premium changes, here.
 */
package in.ralmerio.mohit.hindistories.i;

public interface BillingCallback {
    void onPurchaseError(int messageId);
    void onPremiumChanged();
}
