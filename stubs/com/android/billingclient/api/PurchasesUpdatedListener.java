// Stand-in for Google Play Billing's PurchasesUpdatedListener (not served from Maven Central):
// told of purchase updates; the stand-in never makes any.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
