// Stand-in for Play Billing's SkuDetailsParams: the product ids and type of a SKU-details query.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {

    final List<String> skus;
    final String skuType;

    private SkuDetailsParams(List<String> skus, String skuType) {
        this.skus = skus;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private List<String> skus;
        private String skuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        /**
         * A missing type or list still builds here; Play Billing's build throws
         * IllegalArgumentException.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus, skuType);
        }
    }
}
