// Stand-in for Play Billing's Purchase (methods by the app's shrunk names): one product, its
// state, its token and whether it is acknowledged.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public final class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String sku, int purchaseState, String purchaseToken) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    /** getPurchaseState: 1 purchased, 2 pending */
    public int b() {
        return purchaseState;
    }

    /** getPurchaseToken */
    public String c() {
        return purchaseToken;
    }

    /** getSkus */
    public ArrayList<String> e() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    /** isAcknowledged */
    public boolean f() {
        return acknowledged;
    }
}
