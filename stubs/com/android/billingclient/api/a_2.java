// Stand-in for Play Billing's AcknowledgePurchaseParams (shrunk name a) and its Builder (a_3).
package com.android.billingclient.api;

public final class a_2 {
    final String purchaseToken;

    private a_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** newBuilder */
    public static a_3 b() {
        return new a_3();
    }

    public static final class a_3 {
        private String purchaseToken;

        /** setPurchaseToken */
        public a_3 b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** build */
        public a_2 a() {
            return new a_2(purchaseToken);
        }
    }
}
