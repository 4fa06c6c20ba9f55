// Stand-in for Google Play services' CommonStatusCodes (not served from Maven Central): the
// status codes of a failed sign-in: CANCELED from the sign-in stand-in, SIGN_IN_REQUIRED from
// GoogleDriveActivity.
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    /** No account is signed in. */
    public static final int SIGN_IN_REQUIRED = 4;
    /** The user left the sign-in screen without choosing an account. */
    public static final int CANCELED = 16;
}
