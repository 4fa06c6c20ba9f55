// Stand-in for anjlab's Android In-App Billing v3 PurchaseInfo (not served from Maven Central): the
// details of a completed purchase; the stand-in BillingProcessor never completes one.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    private PurchaseInfo() {
    }
}
