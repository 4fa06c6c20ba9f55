// Stand-in for Google Mobile Ads' InitializationStatus (not served from Maven Central): the result
// of MobileAds.initialize; the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
