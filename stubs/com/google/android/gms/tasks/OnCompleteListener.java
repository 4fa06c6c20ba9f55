// Stand-in for Google Play services' OnCompleteListener (not served from Maven Central):
// called with the task when it completes, successfully or not.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
