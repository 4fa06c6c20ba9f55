// Stand-in for Google Play Billing's ProductDetailsResponseListener (not served from Maven
// Central): receives the product details of a query (always none here).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
