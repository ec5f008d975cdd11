/* Stand-in for the Play Billing library, which no registry here serves:
 * hears purchase updates; the stand-in only ever sends USER_CANCELED. */
package com.android.billingclient.api;

import java.util.List;

/** Hears purchase updates. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
