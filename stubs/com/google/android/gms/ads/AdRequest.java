// Stand-in for Google Mobile Ads' AdRequest (not served from Maven Central): an empty ad request;
// the stand-in ads fail every load as "no fill".
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
