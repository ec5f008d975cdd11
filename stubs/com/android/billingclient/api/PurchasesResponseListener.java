/* Stand-in for the Play Billing library, which no registry here serves:
 * hears the owned purchases answer; the stand-in's list is always empty. */
package com.android.billingclient.api;

import java.util.List;

/** Hears the owned purchases answer. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
