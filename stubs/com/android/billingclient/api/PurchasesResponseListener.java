// Stand-in for Google Play Billing's PurchasesResponseListener (not served from Maven Central):
// receives the owned purchases of a query (none, unless a test fills the stand-in's test hook).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
