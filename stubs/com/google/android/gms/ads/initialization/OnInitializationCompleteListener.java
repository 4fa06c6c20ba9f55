// Stand-in for Google Mobile Ads' OnInitializationCompleteListener (not served from Maven
// Central): told when the stand-in MobileAds.initialize completes.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
