// Stand-in for Google's User Messaging Platform ConsentForm (not served from Maven Central): a
// consent form; the stand-in never has one to load, so none is ever shown.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
