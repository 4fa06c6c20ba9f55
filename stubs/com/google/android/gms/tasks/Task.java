// Stand-in for Google Play services' Task (not served from Maven Central): the result of an
// asynchronous call. Tasks made here are already complete (see Tasks.forResult/forException), so
// listeners run at once.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** The one implementation: complete from the start with a result or an exception. */
    static final class Impl<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        Impl(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        /** The result, or the task's exception thrown as exceptionType (the only type it fails with here). */
        @Override
        public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
            if (exception != null) {
                throw exceptionType.cast(exception);
            }
            return result;
        }

        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
            if (exception == null) {
                listener.onSuccess(result);
            }
            return this;
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            listener.onComplete(this);
            return this;
        }
    }
}
