// Stand-in for Google Play services' RuntimeExecutionException (not served from Maven Central):
// thrown by Task.getResult() when the task failed, wrapping its exception.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
