// Stand-in for Google Play Billing's ProductDetails (not served from Maven Central): the price
// details of a product, with the getters the premium screen reads. The stand-in billing service
// answers no product details, so none is ever made.
package com.android.billingclient.api;

import java.util.List;

public abstract class ProductDetails {

    public abstract OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();

    public abstract List<SubscriptionOfferDetails> getSubscriptionOfferDetails();

    public abstract static class OneTimePurchaseOfferDetails {
        public abstract String getFormattedPrice();
    }

    public abstract static class SubscriptionOfferDetails {
        public abstract PricingPhases getPricingPhases();
    }

    public abstract static class PricingPhases {
        public abstract List<PricingPhase> getPricingPhaseList();
    }

    public abstract static class PricingPhase {
        public abstract String getBillingPeriod();

        public abstract String getFormattedPrice();
    }
}
