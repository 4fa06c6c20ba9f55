// Stand-in for Google Play services' ApiException (not served from Maven Central): the failure
// of a Google API call, carrying its Status.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(Status status) {
        super(status.getStatusCode() + ": ");
    }
}
