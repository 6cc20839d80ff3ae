// Stand-in for Play Billing's SkuDetailsParams (shrunk name j) and its Builder (a_2).
package com.android.billingclient.api;

import java.util.List;

public final class j {
    final List<String> skus;

    private j(List<String> skus) {
        this.skus = skus;
    }

    /** newBuilder */
    public static a_2 c() {
        return new a_2();
    }

    public static final class a_2 {
        private List<String> skus;

        /** setSkusList */
        public a_2 b(List<String> skus) {
            this.skus = skus;
            return this;
        }

        /** setType: every product is offered alike, so the type is not kept. */
        public a_2 c(String type) {
            return this;
        }

        /** build */
        public j a() {
            return new j(skus);
        }
    }
}
