// Stand-in for anjlab's Android In-App Billing v3 BillingProcessor, 2.x API (not served from Maven
// Central): initialize() succeeds (onBillingInitialized), nothing is purchased or subscribed, and
// every purchase or subscription fails with onBillingError. Callbacks are posted to the main
// looper.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {

    /** Play Billing's "item unavailable" response, reported for every purchase attempt. */
    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBillingHandler eventHandler;

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private BillingProcessor(IBillingHandler handler) {
        this.eventHandler = handler;
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor(handler);
    }

    public void initialize() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventHandler != null) {
                    eventHandler.onBillingInitialized();
                }
            }
        });
    }

    public boolean isPurchased(String productId) {
        return false;
    }

    public boolean purchase(Activity activity, String productId) {
        return failPurchase(productId);
    }

    public boolean subscribe(Activity activity, String productId) {
        return failPurchase(productId);
    }

    public void release() {
        eventHandler = null;
    }

    private boolean failPurchase(final String productId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventHandler != null) {
                    eventHandler.onBillingError(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
                            new IllegalStateException("Product " + productId + " is unavailable"));
                }
            }
        });
        return false;
    }
}
