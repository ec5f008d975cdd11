/* Stand-in for the Play Billing library, which no registry here serves:
 * the product type of an owned-purchases query; the stand-in reads nothing from it. */
package com.android.billingclient.api;

/** An owned purchases query. */
public final class QueryPurchasesParams {

    private QueryPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Builds a query. */
    public static final class Builder {
        private Builder() {}

        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
