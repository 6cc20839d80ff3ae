// Stand-in for Play Billing's SkuDetailsParams (shrunk name j) and its Builder (a_2).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class j {
    final List<String> skus;
    final String type;

    private j(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    /** newBuilder */
    public static a_2 c() {
        return new a_2();
    }

    public static final class a_2 {
        private List<String> skus = new ArrayList<>();
        private String type;

        /** setSkusList */
        public a_2 b(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        /** setType */
        public a_2 c(String type) {
            this.type = type;
            return this;
        }

        /** build */
        public j a() {
            return new j(skus, type);
        }
    }
}
