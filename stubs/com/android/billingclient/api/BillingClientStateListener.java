/* Stand-in for the Play Billing library, which no registry here serves:
 * hears the connection setup; the stand-in never disconnects. */
package com.android.billingclient.api;

/** Hears connection events. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
