// Stand-in for Google Mobile Ads' AdListener (not served from Maven Central): banner load events;
// the stand-in AdView only ever calls onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
