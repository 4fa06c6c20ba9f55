// Stand-in for Google Play Billing's BillingClient (not served from Maven Central): a billing
// service that owns nothing. startConnection answers OK; queryPurchasesAsync answers OK with no
// purchases and queryProductDetailsAsync OK with no product details. Every answer is posted to the
// main looper.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /**
     * Test-only hook: purchases reported as owned, by product type (ProductType.SUBS / INAPP).
     * Empty, so the stand-in answers unpaid; only test code may fill it (the app never writes it).
     */
    public static final Map<String, List<Purchase>> OWNED_PURCHASES_FOR_TESTS = new HashMap<>();

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void queryPurchasesAsync(final QueryPurchasesParams params, final PurchasesResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> owned = OWNED_PURCHASES_FOR_TESTS.get(params.getProductType());
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                        owned == null ? new ArrayList<Purchase>() : new ArrayList<>(owned));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                        Collections.<ProductDetails>emptyList());
            }
        });
    }
}
