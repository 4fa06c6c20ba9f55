package two.factor.authenticator.generator.code.MitUtils;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import two.factor.authenticator.generator.code.R;

/**
 * The application: holds the event bus, the Volley queue, the analytics calls and the product
 * details that the premium screen shows. WorkManager is initialised on demand from here. The
 * system property "security.backend" points the Volley requests at another backend.
 */
public class MainApplication extends Application implements Configuration.Provider {

    private static MainApplication mInstance;
    private static Bus bus;
    private RequestQueue mRequestQueue;
    BillingClient billingClient;

    public static List<ProductDetails> productLifeTimeDetailsList = new ArrayList<>();
    public static List<ProductDetails> productYearlyDetailsList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        bus = new Bus();
        queryProductDetails();
    }

    public static synchronized MainApplication getInstance() {
        return mInstance;
    }

    public static Bus getBus() {
        return bus;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // When the system property "security.backend" is set (e.g. http://127.0.0.1:PORT of the
            // stand-in backend), it takes the place of the scheme and host of every request's URL.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String backend = System.getProperty("security.backend");
                    return backend == null ? originalUrl : originalUrl.replaceFirst("^[a-zA-Z]+://[^/]+", backend);
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Logs a screen: the event is named after the screen and carries its number.
     */
    public void LogFirebaseEvent(String key, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(key, screenName);
        FirebaseAnalytics.getInstance(this).logEvent(screenName, bundle);
    }

    /**
     * Logs a click: the event is named by its click key and carries the screen and what was
     * clicked.
     */
    public void clickLogFirebaseEvent(String key, String screenName, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(screenName, value);
        FirebaseAnalytics.getInstance(this).logEvent(key, bundle);
    }

    /**
     * Connects to Play billing and fills the lifetime (in-app) and yearly (subscription) product
     * details for the premium screen.
     */
    private void queryProductDetails() {
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {

        };
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener).enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProduct(getString(R.string.PURCHASE_ID), BillingClient.ProductType.INAPP, productLifeTimeDetailsList);
                    queryProduct(getString(R.string.YEARLY_PURCHASE_ID), BillingClient.ProductType.SUBS, productYearlyDetailsList);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryProduct(String productId, String productType, List<ProductDetails> detailsList) {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productType)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    detailsList.clear();
                    detailsList.addAll(list);
                }
            }
        });
    }
}
