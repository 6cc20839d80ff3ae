// Stand-in for Play Billing's PurchasesUpdatedListener (shrunk name i).
package com.android.billingclient.api;

import java.util.List;

public interface i_2 {
    /** onPurchasesUpdated */
    void a(g_2 billingResult, List<Purchase> purchases);
}
