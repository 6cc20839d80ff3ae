// Stand-in for Play Billing's BillingClientStateListener (shrunk name e).
package com.android.billingclient.api;

public interface e_2 {
    /** onBillingSetupFinished */
    void a(g_2 billingResult);

    /** onBillingServiceDisconnected */
    void b();
}
