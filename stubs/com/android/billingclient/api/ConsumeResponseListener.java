/* Stand-in for the Play Billing library, which no registry here serves:
 * hears the consume answer with the consumed token. */
package com.android.billingclient.api;

/** Hears the consume answer. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
