// Stand-in for Google Play Billing's BillingClientStateListener (not served from Maven Central):
// told when the stand-in connection is set up (always OK).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
