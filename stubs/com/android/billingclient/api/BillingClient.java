/* Stand-in for the Play Billing library, which no registry here serves: connects at once,
 * lists products from a fixed price table, and never sells anything. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Billing client. Every call answers at once, on the calling thread. */
public final class BillingClient {

    /** Response codes. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {}
    }

    /** Product types. */
    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {}
    }

    /**
     * Prices of the known product ids. Ids not in this table are left out of product
     * details, as the store leaves out ids it does not know.
     */
    private static final Map<String, String> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("remove_ads", "$2.99");
        PRICES.put("coins_small", "$0.99");
        PRICES.put("coins_medium", "$2.99");
        PRICES.put("coins_large", "$7.99");
        PRICES.put("starter_pack", "$1.99");
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;
    private final Set<String> consumed = new HashSet<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Builds a client. */
    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /** Connects at once and answers OK. */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    /** Answers OK with one product per asked id found in the price table. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.getProductList()) {
            String price = PRICES.get(p.getProductId());
            if (price != null) list.add(new ProductDetails(p.getProductId(), price));
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""),
                new QueryProductDetailsResult(list));
    }

    /** Sells nothing: the purchases listener hears USER_CANCELED with no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = result(BillingResponseCode.USER_CANCELED, "Stand-in: nothing is sold");
        if (listener != null) listener.onPurchasesUpdated(r, null);
        return r;
    }

    /** Answers OK with no purchases. */
    public void queryPurchasesAsync(QueryPurchasesParams params,
            PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""),
                Collections.emptyList());
    }

    /** Answers OK with the given token, or ITEM_NOT_OWNED once that token is consumed. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        responseListener.onConsumeResponse(consumed.add(token) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "already consumed"), token);
    }

    /** Answers OK. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }
}
