// Stand-in for Play Billing's BillingClient (shrunk name c): connects at once, offers the products
// asked for, holds no purchase, and a purchase flow ends cancelled by the user; only a test's
// c_2.setPurchase records a purchase, which the query and the flow then return.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class c_2 {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    private static Purchase purchase;

    private final i_2 purchasesUpdatedListener;

    private c_2(i_2 purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Test hook: records the user's purchase of the product sku in the given purchase state
     * (1 purchased, 2 pending), unacknowledged; a null sku removes it.
     */
    public static void setPurchase(String sku, int purchaseState) {
        purchase = sku == null ? null : new Purchase(sku, purchaseState, UUID.randomUUID().toString());
    }

    /** newBuilder */
    public static a_2 c(Context context) {
        return new a_2();
    }

    /** startConnection */
    public void f(e_2 listener) {
        listener.a(new g_2(OK, ""));
    }

    /** querySkuDetailsAsync */
    public void e(j params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        listener.onSkuDetailsResponse(new g_2(OK, ""), details);
    }

    /** queryPurchasesAsync */
    public void d(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = purchase == null
                ? Collections.emptyList() : Collections.singletonList(purchase);
        listener.onQueryPurchasesResponse(new g_2(OK, ""), purchases);
    }

    /** launchBillingFlow: the result goes to the PurchasesUpdatedListener. */
    public g_2 b(Activity activity, f_2 params) {
        if (purchase != null && purchase.e().contains(params.skuDetails.sku)) {
            purchasesUpdatedListener.a(new g_2(OK, ""), Collections.singletonList(purchase));
        } else {
            purchasesUpdatedListener.a(new g_2(USER_CANCELED, "User canceled"), null);
        }
        return new g_2(OK, "");
    }

    /** acknowledgePurchase */
    public void a(com.android.billingclient.api.a_2 params, AcknowledgePurchaseResponseListener listener) {
        if (purchase != null && purchase.c().equals(params.purchaseToken)) {
            purchase.acknowledged = true;
            listener.onAcknowledgePurchaseResponse(new g_2(OK, ""));
        } else {
            listener.onAcknowledgePurchaseResponse(new g_2(ITEM_NOT_OWNED, "Item not owned"));
        }
    }

    /** BillingClient.Builder */
    public static final class a_2 {
        private i_2 listener;

        /** setListener */
        public a_2 c(i_2 listener) {
            this.listener = listener;
            return this;
        }

        /** enablePendingPurchases: pending purchases are always let through here. */
        public a_2 b() {
            return this;
        }

        /** build */
        public c_2 a() {
            return new c_2(listener);
        }
    }
}
