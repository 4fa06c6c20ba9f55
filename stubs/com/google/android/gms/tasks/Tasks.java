// Stand-in for Google Play services' Tasks (not served from Maven Central): makes tasks that are
// already complete, for the other stand-ins to return.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task.Impl<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task.Impl<>(null, e);
    }
}
