/* Stand-in for the Play Billing library, which no registry here serves:
 * pending-purchase settings; the stand-in reads nothing from them. */
package com.android.billingclient.api;

/** Pending purchase settings. */
public final class PendingPurchasesParams {

    private PendingPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    /** Builds the settings. */
    public static final class Builder {
        private Builder() {}

        public Builder enableOneTimeProducts() {
            return this;
        }

        public PendingPurchasesParams build() {
            return new PendingPurchasesParams();
        }
    }
}
