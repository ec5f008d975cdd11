/* Stand-in for the Play Billing library, which no registry here serves:
 * what a purchase flow would sell; the stand-in sells nothing, so it reads nothing. */
package com.android.billingclient.api;

import java.util.List;

/** Purchase flow parameters. */
public final class BillingFlowParams {

    /** One product of the flow, with its offer. */
    public static final class ProductDetailsParams {
        private ProductDetailsParams() {}

        public static Builder newBuilder() {
            return new Builder();
        }

        /** Builds the product entry. */
        public static final class Builder {
            private Builder() {}

            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams();
            }
        }
    }

    private BillingFlowParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Builds the flow parameters. */
    public static final class Builder {
        private Builder() {}

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
