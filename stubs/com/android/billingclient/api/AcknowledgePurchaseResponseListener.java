/* Stand-in for the Play Billing library, which no registry here serves:
 * hears the acknowledge answer. */
package com.android.billingclient.api;

/** Hears the acknowledge answer. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
