/* Stand-in for the Play Billing library, which no registry here serves:
 * a product id with one one-time offer at a price from the stand-in's table. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** Details of one product. */
public final class ProductDetails {

    /** A one-time purchase offer. */
    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final String offerToken;

        OneTimePurchaseOfferDetails(String formattedPrice, String offerToken) {
            this.formattedPrice = formattedPrice;
            this.offerToken = offerToken;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getOfferToken() {
            return offerToken;
        }
    }

    private final String productId;
    private final List<OneTimePurchaseOfferDetails> offers;

    ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        this.offers = Collections.singletonList(
                new OneTimePurchaseOfferDetails(formattedPrice, "offer-" + productId));
    }

    public String getProductId() {
        return productId;
    }

    /** Always one offer. */
    public List<OneTimePurchaseOfferDetails> getOneTimePurchaseOfferDetailsList() {
        return offers;
    }
}
