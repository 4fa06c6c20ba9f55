// Stand-in for Google Play services' App Set API (not served from Maven Central): hands out the
// client that reads this install's app set id.
package com.google.android.gms.appset;

import android.content.Context;

public final class AppSet {

    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return new AppSetIdClient(context.getApplicationContext());
    }
}
