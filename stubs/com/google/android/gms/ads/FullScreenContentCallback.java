// Stand-in for Google Mobile Ads' FullScreenContentCallback (not served from Maven Central):
// full-screen ad events; no stand-in ad ever shows, so nothing calls it.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
