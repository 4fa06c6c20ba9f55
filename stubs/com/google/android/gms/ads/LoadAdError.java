// Stand-in for Google Mobile Ads' LoadAdError (not served from Maven Central): why an ad load
// failed; the stand-in ads always fail with code 3 "No fill.".
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    public LoadAdError(int code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
