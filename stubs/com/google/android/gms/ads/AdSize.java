// Stand-in for Google Mobile Ads' AdSize (not served from Maven Central): a banner size; the stand-in
// banner shows nothing, so it keeps no dimensions.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }

    /** An anchored adaptive banner of the given width (the stand-in banner shows nothing). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
