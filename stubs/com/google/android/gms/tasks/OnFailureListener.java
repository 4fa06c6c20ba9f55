// Stand-in for Google Play services' OnFailureListener (not served from Maven Central):
// called with a task's exception when it fails.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
