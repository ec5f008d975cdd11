/* Stand-in for the Play Billing library, which no registry here serves:
 * hears the product details answer. */
package com.android.billingclient.api;

/** Hears the product details answer. */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult details);
}
